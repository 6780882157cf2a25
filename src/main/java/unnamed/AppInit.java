package unnamed;

import multime.MultiME;

/**
 * Start-up work of the page engine, run when the home page is made: the record stores the page
 * cache left from the last run are deleted in the background (RecordStoreLister).
 */
public final class AppInit {
	static {
		MultiME.classLoaded("AppInit");
	}

	public static void run() {
		new Thread(new RecordStoreLister()).start();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("AppInit");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
