/*
 * A ListRequest whose stream form is a kind byte followed by fields that depend on the kind.
 * readFrom reads the kind and fills values with the fields for kinds 4, 5 and 7, leaving values
 * empty for any other kind. writeTo writes the kind and then fields only for kinds 3 and 7.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

public final class SysInfo extends ListRequest {
	static {
		MultiME.classLoaded( "SysInfo" );
	}

	public final ListRequest readFrom( InputStream in ) throws IOException {
		// At end of stream read() returns -1, which casts to a byte matching no case, so values
		// stays empty.
		kind = (byte) in.read();
		values = new Vector();
		switch ( kind ) {
		case 4:
			values.addElement( StringUtil.fromBytes( DataIO.readBytes( in ) ) );
			values.addElement( StringUtil.fromBytes( DataIO.readBytes( in ) ) );
			values.addElement( new Byte( (byte) in.read() ) );
			break;
		case 5:
			values.addElement( StringUtil.fromBytes( DataIO.readBytes( in ) ) );
			values.addElement( StringUtil.fromBytes( DataIO.readBlob( in ) ) );
			break;
		case 7:
			values.addElement( StringUtil.fromBytes( DataIO.readRestBytes( in ) ) );
			break;
		}
		return this;
	}

	public final void writeTo( OutputStream out ) throws IOException {
		out.write( kind );
		switch ( kind ) {
		case 3:
			out.write( 1 );
			// version, vendor and product
			String verinfo = Strings.appVersion + "."
					+ StringUtil.normalize( MORANGE.instance.vendorKey ) + "."
					+ StringUtil.normalize( MORANGE.instance.productKey );
			DataIO.writeBytes( out,
					StringUtil.toBytes( verinfo ) );
			DataIO.writeBytes( out,
					StringUtil.toBytes( StringUtil.separator ) );
			DataIO.writeBytes( out,
					StringUtil.toBytes( MORANGE.instance.rootUrl ) );
			break;

		case 7:
			// ids must hold a String at index 0 and a byte array at index 1.
			DataIO.writeBytes( out,
					StringUtil.toBytes( (String) ids.elementAt( 0 ) ) );
			DataIO.writeBlob( out, (byte[]) ids.elementAt( 1 ) );
			break;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "SysInfo" );
	}

	public static void staticSuperCleaningRoutine() {
	}
}
