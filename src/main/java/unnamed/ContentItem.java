package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import multime.MultiME;

/**
 * A push record from the server (packet type 0x22): the kind byte, then push entries (HistoryEntry)
 * to the end of the record.
 */
public final class ContentItem extends ListRequest {
	public static final int TYPE = 0x22;

	public Vector entries = new Vector();

	static {
		MultiME.classLoaded("ContentItem");
	}

	public final ListRequest readFrom(InputStream in) throws IOException {
		kind = (byte) in.read();
		while (in.available() > 0) {
			entries.addElement(new HistoryEntry(in));
		}
		return this;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ContentItem");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
