/*
 * Gets the record store names through the class-loading hook, wakes any thread waiting on this
 * object, and then clears those stores from RecordCache.
 */
package unnamed;

import multime.MultiME;

public final class RecordStoreLister implements Runnable
{
	static
	{
		MultiME.classLoaded("RecordStoreLister");
	}

	public final void run()
	{
		synchronized (this)
		{
			String[] names = MultiME.listRecordStores("RecordStoreLister");
			notifyAll();
			RecordCache.clearRecordStores(names, true);
		}
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("RecordStoreLister");
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
