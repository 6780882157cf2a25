/*
 * Reads a kind byte, then fills values until the stream reports nothing available: kinds 101 and
 * 103 as EntryItems built with HomePage, 102 as Integers. writeTo writes the kind and, for kind 3,
 * each id as an int.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

public final class Packet extends ListRequest {
	static {
		MultiME.classLoaded("Packet");
	}
	
	/**
	 * Parses the NSI property as hexadecimal; the default "20" gives 32.
	 */
	public static int nsiRadix = Integer.parseInt(MORANGE.instance.getProperty("NSI", "20"), 16);
	
	public final ListRequest readFrom(InputStream arg0) throws IOException {
		kind = (byte) arg0.read();
		values = new Vector();
		
		// Any other kind leaves values empty.
		switch (kind) {			
			case 101:
				while (arg0.available() > 0) {
					values.addElement(new EntryItem(HomePage.getInstance(), arg0));
				}
				break;
			
			case 102:
				while (arg0.available() > 0) {
					values.addElement(new Integer(DataIO.readInt(arg0)));
				}
				break;
				
			case 103:
				while (arg0.available() > 0) {
					values.addElement(new EntryItem(HomePage.getInstance(), arg0));
				}
				break;
				
		}
		
		return this;
	}
	
	public final void writeTo(OutputStream arg0) throws IOException {
		arg0.write(kind);
		
		// Any kind but 3 writes only the kind byte.
		switch (kind) {			
			case 3: {
				for (int i = 0; i < ids.size(); i++) {
					DataIO.writeInt(arg0, ((Integer) ids.elementAt(i)).intValue());
				}
				break;
			}
		}
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Packet");
		nsiRadix = Integer.parseInt(MORANGE.instance.getProperty("NSI", "20"), 16);
	}
	
	public static void staticSuperCleaningRoutine() {}
}
