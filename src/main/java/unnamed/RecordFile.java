package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import multime.MultiME;

/**
 * A record store opened by name.
 */
public final class RecordFile {
	static {
		MultiME.classLoaded("RecordFile");
	}

	private RecordStore store;

	private RecordFile(RecordStore store) {
		this.store = store;
	}

	/** Opens (creating) the store name for its records (DataRecordStore). */
	public RecordFile(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException e) {
			MultiME.out.println("RecordFile " + name + ": " + e);
		}
	}

	/** Opens (creating) the store name; null when the phone refuses. */
	public static RecordFile open(String name) {
		try {
			return new RecordFile(RecordStore.openRecordStore(name, true));
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/** The data kept under name (the store's first record); null when there is none. */
	public static byte[] read(String name) {
		RecordFile file = open(name);
		if (file == null) {
			return null;
		}
		try {
			RecordEnumeration e = file.store.enumerateRecords(null, null, false);
			byte[] data = e.hasNextElement() ? e.nextRecord() : null;
			e.destroy();
			return data;
		} catch (RecordStoreException e) {
			return null;
		} finally {
			file.close();
		}
	}

	/** Keeps data under name, replacing what was there; false when the phone refuses. */
	public static boolean write(String name, byte[] data) {
		RecordFile file = open(name);
		if (file == null) {
			return false;
		}
		try {
			file.clear();
			file.store.addRecord(data, 0, data.length);
			return true;
		} catch (RecordStoreException e) {
			return false;
		} finally {
			file.close();
		}
	}

	/** Deletes every record. */
	public final void clear() {
		try {
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				store.deleteRecord(e.nextRecordId());
			}
			e.destroy();
		} catch (RecordStoreException e) {
		}
	}

	/** Stores of all users are the same; the group is not part of a MIDP store. */
	public final void setGroup(String group) {
	}

	/** Each call is atomic (RecordStore); lock and unlock only mark a caller's batch. */
	public final void lock() {
	}

	public final void unlock() {
	}

	/** A new record; its id. */
	public final int add(byte[] data) throws RecordStoreFullException {
		try {
			return store.addRecord(data, 0, data == null ? 0 : data.length);
		} catch (RecordStoreFullException e) {
			throw e;
		} catch (RecordStoreException e) {
			return -1;
		}
	}

	/** Replaces record id; false when there is no such record. */
	public final boolean write(int id, byte[] data) throws RecordStoreFullException {
		try {
			store.setRecord(id, data, 0, data == null ? 0 : data.length);
			return true;
		} catch (RecordStoreFullException e) {
			throw e;
		} catch (RecordStoreException e) {
			return false;
		}
	}

	public final byte[] read(int id) throws RecordStoreException {
		return store.getRecord(id);
	}

	public final boolean delete(int id) {
		try {
			store.deleteRecord(id);
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}

	/** The ids of the records, oldest first. */
	public final int[] listIds() {
		try {
			int[] ids = new int[store.getNumRecords()];
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			for (int i = 0; i < ids.length && e.hasNextElement(); i++) {
				ids[i] = e.nextRecordId();
			}
			e.destroy();
			sort(ids);
			return ids;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	private static void sort(int[] ids) {
		for (int i = 1; i < ids.length; i++) {
			for (int j = i; j > 0 && ids[j - 1] > ids[j]; j--) {
				int t = ids[j];
				ids[j] = ids[j - 1];
				ids[j - 1] = t;
			}
		}
	}

	/** Bytes the store takes. */
	public final int size() throws RecordStoreException {
		return store.getSize();
	}

	public final void close() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("RecordFile");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
