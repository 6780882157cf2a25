package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import multime.MultiME;

/**
 * Typed values keyed by a byte, for a list entry or a settings object.
 */
public final class StateHolder {
	static {
		MultiME.classLoaded("StateHolder");
	}

	public StateOwner owner;
	private Hashtable values = new Hashtable();

	public StateHolder(StateOwner owner) {
		this.owner = owner;
	}

	/** Each call is atomic on its own; lock and unlock only mark a caller's batch. */
	public final void lock() {
	}

	public final void unlock() {
	}

	/** Drops the values. */
	public final synchronized void refresh() {
		values.clear();
	}

	/** Takes other's values in place of these. */
	public final synchronized void copyFrom(StateHolder other) {
		values.clear();
		mergeFrom(other);
	}

	/** Adds other's values, replacing those under the same keys. */
	public final synchronized void mergeFrom(StateHolder other) {
		for (Enumeration e = other.values.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			values.put(key, other.values.get(key));
		}
	}

	/** Each type has its own keys: string 0 and byte 0 are two values. */
	private static Integer slot(char type, byte key) {
		return new Integer((type << 8) | (key & 0xFF));
	}

	private void put(Integer slot, Object value) {
		if (value == null) {
			values.remove(slot);
		} else {
			values.put(slot, value);
		}
	}

	public final synchronized String getString(byte key) {
		return (String) values.get(slot('s', key));
	}

	public final synchronized void setString(byte key, String value) {
		put(slot('s', key), value);
	}

	public final synchronized int getInt(byte key) {
		Object v = values.get(slot('i', key));
		return v == null ? 0 : ((Integer) v).intValue();
	}

	public final synchronized void setInt(byte key, int value) {
		put(slot('i', key), new Integer(value));
	}

	public final synchronized long getLong(byte key) {
		Object v = values.get(slot('l', key));
		return v == null ? 0 : ((Long) v).longValue();
	}

	public final synchronized void setLong(byte key, long value) {
		put(slot('l', key), new Long(value));
	}

	public final synchronized byte getByte(byte key) {
		Object v = values.get(slot('b', key));
		return v == null ? 0 : ((Byte) v).byteValue();
	}

	public final synchronized void setByte(byte key, byte value) {
		put(slot('b', key), new Byte(value));
	}

	/** A flag is the byte under the same key: set is 1 (FileReply's root flag is FileItem's folder bit). */
	public final synchronized boolean getBoolean(byte key) {
		return getByte(key) != 0;
	}

	public final synchronized void setBoolean(byte key, boolean value) {
		setByte(key, (byte) (value ? 1 : 0));
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("StateHolder");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
