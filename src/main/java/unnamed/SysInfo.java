package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

public final class SysInfo extends Packet {
	static {
		MultiME.classLoaded( "dg" );
	}

	/**
	 * Kind 4 holds two strings and a byte, kind 5 a string and a long-length string, and kind 7
	 * one string filling the rest of the stream. Other kinds add no values.
	 */
	public final Packet readFrom( InputStream in ) throws IOException {
		kind = (byte) in.read();
		values = new Vector();
		switch ( kind ) {
		case 4:
			values.addElement( StringUtil.decode( ByteUtil.readBytes( in ) ) );
			values.addElement( StringUtil.decode( ByteUtil.readBytes( in ) ) );
			values.addElement( new Byte( (byte) in.read() ) );
			break;
		case 5:
			values.addElement( StringUtil.decode( ByteUtil.readBytes( in ) ) );
			values.addElement( StringUtil.decode( ByteUtil.readLongBytes( in ) ) );
			break;
		case 7:
			values.addElement( StringUtil.decode( ByteUtil.readRestBytes( in ) ) );
			break;
		}
		return this;
	}

	/**
	 * Kind 3 writes 1, then "version.vendor.product", the separator and the root URL. Kinds other
	 * than 3 and 7 write only the kind byte.
	 */
	public final void writeTo( OutputStream out ) throws IOException {
		out.write( kind );
		switch ( kind ) {
		case 3:
			out.write( 1 );
			// version, vendor and product
			String verinfo = Localizer.appVersion + "."
					+ StringUtil.normalize( MORANGE.app.vendorKey ) + "."
					+ StringUtil.normalize( MORANGE.app.productKey );
			ByteUtil.writeBytes( out,
					StringUtil.encode( verinfo ) );
			ByteUtil.writeBytes( out,
					StringUtil.encode( StringUtil.separator ) );
			ByteUtil.writeBytes( out,
					StringUtil.encode( MORANGE.app.rootUrl ) );
			break;

		case 7:
			ByteUtil.writeBytes( out,
					StringUtil.encode( (String) ids.elementAt( 0 ) ) );
			ByteUtil.writeBlob( out, (byte[]) ids.elementAt( 1 ) );
			break;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "dg" );
	}

	public static void staticSuperCleaningRoutine() {
	}
}
