package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * One contact of the contact list: key 1 email, 2 name, 3 mobile, 4 home tel. and 5 office tel.
 * Its header record holds, for each key, the key byte and the text as DataIO bytes; the data
 * record is the single byte BufferSink.ONE_BYTE.
 */
public final class ContactEntry extends ConfigNode implements BufferSink {
	/** The keys a contact keeps, in the order they are stored. */
	private static final byte[] KEYS = { 2, 1, 3, 5, 4 };

	/** The header record id; -1 while not stored. */
	public int recordId = -1;

	/** -1 means no override; getDataId() then falls back to recordId. */
	private int dataId = -1;

	static {
		MultiME.classLoaded("ContactEntry");
	}

	public ContactEntry(int recordId) {
		super(ContactComponent.getInstance());
		this.recordId = recordId;
		lineCount = 2;
	}

	public final void setHeaderId(int id) {
		recordId = id;
	}

	public final int getHeaderId() {
		return recordId;
	}

	public final void setDataId(int id) {
		dataId = id;
	}

	public final int getDataId() {
		return dataId == -1 ? recordId : dataId;
	}

	/**
	 * Reads the pairs of key and text up to the end of the header; a null header is ignored.
	 */
	public final void setHeader(byte[] header) {
		if (header == null) {
			return;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(header);
		try {
			while (in.available() > 0) {
				byte key = (byte) in.read();
				setStringProperty(key, StringUtil.fromBytes(DataIO.readBytes(in)));
			}
		} catch (Exception e) {
			MORANGE.instance.logger.log("Contact.setHeaderBytes: " + e);
		}
	}

	/**
	 * Must mirror setHeader(byte[]); keys without a value are left out.
	 */
	public final byte[] getHeader() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < KEYS.length; i++) {
				String value = getStringProperty(KEYS[i]);
				if (value != null) {
					out.write(KEYS[i]);
					DataIO.writeBytes(out, StringUtil.toBytes(value));
				}
			}
		} catch (Exception e) {
			MORANGE.instance.logger.log("Contact.getHeaderBytes: " + e);
		}
		return out.toByteArray();
	}

	public final void setBuffer(byte[] data) {
	}

	public final byte[] getBuffer() {
		return BufferSink.ONE_BYTE;
	}

	public final Image getIcon() {
		return UiAssets.loadImage(UiAssets.contactKey);
	}

	/**
	 * Line 0 is the name (the email or mobile when there is none), line 1 the mobile, else the
	 * email.
	 */
	public final String getDisplayText(int pos) {
		String name = getStringProperty((byte) 2);
		String mobile = getStringProperty((byte) 3);
		String email = getStringProperty((byte) 1);
		if (pos == 0) {
			return !StringUtil.isEmpty(name) ? name : !StringUtil.isEmpty(email) ? email : StringUtil.nullToEmpty(mobile);
		}
		if (pos == 1) {
			return !StringUtil.isEmpty(mobile) ? mobile : StringUtil.nullToEmpty(email);
		}
		return null;
	}

	/**
	 * Contacts are listed by the text of their first line, in any case.
	 */
	public final int compareRank(Rankable other) {
		if (!(other instanceof ContactEntry)) {
			return 1;
		}
		return StringUtil.compare(getDisplayText(0), ((ContactEntry) other).getDisplayText(0));
	}

	/**
	 * The same contact has the same text under every key; a missing value counts as "".
	 */
	public final boolean isSameNode(ConfigNode other) {
		if (!(other instanceof ContactEntry)) {
			return false;
		}
		for (int i = 0; i < KEYS.length; i++) {
			if (!StringUtil.nullToEmpty(getStringProperty(KEYS[i])).equals(
					StringUtil.nullToEmpty(other.getStringProperty(KEYS[i])))) {
				return false;
			}
		}
		return true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ContactEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
