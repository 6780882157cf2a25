package unnamed;

import multime.MultiME;

public final class RecordStoreLister implements Runnable
{
	static
	{
		MultiME.classLoaded("bv");
	}

	public final void run()
	{
		synchronized (this)
		{
			String[] names = MultiME.listRecordStores("bv");
			// Woken waiters resume only after this block exits, so after clearRecordStores too.
			notifyAll();
			RecordCache.clearRecordStores(names, true);
		}
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("bv");
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
