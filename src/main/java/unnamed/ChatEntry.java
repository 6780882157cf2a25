package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import multime.MultiME;

/**
 * A chat contact, account or conversation entry as the chat packets carry it: typed fields by byte
 * key (0 user name, 1 shown at once, 2 online, 3 shown name, 4 picture data). On the wire: a count
 * byte, then per field its key byte, a type byte (0 one byte, 1 text as DataIO bytes, 2 data as
 * DataIO blob) and the value.
 */
public final class ChatEntry {
	/** What the opener attached (a community room); null for a chat with a user. */
	public Object attachment;
	/** The entry's open ChatSession, or null. */
	public Object handle;
	/** The chat account the contact is reached through, or null. */
	public ChatEntry presence;
	/** Of an account: 2 while signed in to chat. */
	public int state;
	private Hashtable fields = new Hashtable();

	static {
		MultiME.classLoaded("ChatEntry");
	}

	public ChatEntry() {
	}

	public ChatEntry(InputStream in) throws IOException {
		for (int count = in.read(); count > 0; count--) {
			Byte key = new Byte((byte) in.read());
			int type = in.read();
			if (type == 0) {
				fields.put(key, new Byte((byte) in.read()));
			} else if (type == 1) {
				fields.put(key, StringUtil.fromBytes(DataIO.readBytes(in)));
			} else {
				fields.put(key, DataIO.readBlob(in));
			}
		}
	}

	public final void writeTo(OutputStream out, ListRequest request) throws IOException {
		out.write(fields.size());
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			Byte key = (Byte) e.nextElement();
			Object value = fields.get(key);
			out.write(key.byteValue());
			if (value instanceof Byte) {
				out.write(0);
				out.write(((Byte) value).byteValue());
			} else if (value instanceof String) {
				out.write(1);
				DataIO.writeBytes(out, StringUtil.toBytes((String) value));
			} else {
				out.write(2);
				DataIO.writeBlob(out, (byte[]) value);
			}
		}
	}

	public final void setString(byte key, String value) {
		put(key, value);
	}

	public final void setByte(byte key, byte value) {
		put(key, new Byte(value));
	}

	public final void setBytes(byte key, byte[] value) {
		put(key, value);
	}

	private void put(byte key, Object value) {
		if (value == null) {
			fields.remove(new Byte(key));
		} else {
			fields.put(new Byte(key), value);
		}
	}

	public final String getStringProperty(byte key) {
		Object value = fields.get(new Byte(key));
		return value instanceof String ? (String) value : "";
	}

	public final byte getByte(byte key) {
		Object value = fields.get(new Byte(key));
		return value instanceof Byte ? ((Byte) value).byteValue() : 0;
	}

	public final byte[] getBytes(byte key) {
		Object value = fields.get(new Byte(key));
		return value instanceof byte[] ? (byte[]) value : null;
	}

	/** The shown name, else the user name. */
	public final String getName() {
		return StringUtil.orDefault(getStringProperty((byte) 3), getStringProperty((byte) 0));
	}

	public final boolean isOnline() {
		return getByte((byte) 2) == 1;
	}

	public final boolean isChatRoom() {
		return attachment != null;
	}

	/**
	 * The same entry: the same attachment and the same user name (ignoring case), or the same
	 * shown name when neither has a user name.
	 */
	public final boolean isSame(ChatEntry other) {
		String id = getStringProperty((byte) 0);
		String otherId = other.getStringProperty((byte) 0);
		if (attachment != other.attachment) {
			return false;
		}
		if (StringUtil.isEmpty(id) && StringUtil.isEmpty(otherId)) {
			return StringUtil.equalsText(getName(), other.getName());
		}
		return StringUtil.equalsIgnoreCase(id, otherId, true);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
