/*
 * Deletes a named record store through MultiME on request, from one lazily created instance that
 * staticSuperCleaningRoutine discards.
 */
package unnamed;

import multime.MultiME;

/**
 * Told when the page cache (RecordCache) drops an entry: its record store is deleted.
 */
public final class CacheListener {
	static {
		MultiME.classLoaded("CacheListener");
	}

	private static CacheListener instance;

	public static synchronized CacheListener getInstance() {
		if (instance == null) {
			instance = new CacheListener();
		}
		return instance;
	}

	public final void onRemove(String storeName) {
		try {
			// Any failure is logged and swallowed, so the caller never sees a failed delete.
			MultiME.deleteRecordStore(storeName, "CacheListener");
		} catch (Exception e) {
			Main.MORANGE.instance.logger.log("ClearCache: " + e);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CacheListener");
	}

	public static void staticSuperCleaningRoutine() {
		// The next getInstance call then builds a fresh instance.
		instance = null;
	}
}
