package unnamed;

import java.util.TimerTask;

import multime.MultiME;

/**
 * Repaints the shown screen each time it runs, for animations driven by the shared timer.
 */
public final class RefreshTask extends TimerTask {
	static {
		MultiME.classLoaded("RefreshTask");
	}

	public final void run() {
		if (CanvasScreen.instance != null) {
			CanvasScreen.instance.requestRepaint();
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("RefreshTask");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
