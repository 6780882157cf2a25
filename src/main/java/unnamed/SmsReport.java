package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import multime.MultiME;

/**
 * Report of one sent text message (kind 3): recipient, text, result byte (0 sent, 1 failed) and
 * the time in milliseconds, taken from ids in that order.
 */
public final class SmsReport extends ListRequest {
	static {
		MultiME.classLoaded("SmsReport");
	}

	public final void writeTo(OutputStream out) throws IOException {
		out.write(kind);
		switch (kind) {
		case 3:
			DataIO.writeBytes(out, StringUtil.toBytes((String) ids.elementAt(0)));
			DataIO.writeBytes(out, StringUtil.toBytes((String) ids.elementAt(1)));
			out.write(((Byte) ids.elementAt(2)).byteValue());
			new DataOutputStream(out).writeLong(((Long) ids.elementAt(3)).longValue());
			break;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SmsReport");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
