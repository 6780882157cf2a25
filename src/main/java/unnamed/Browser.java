/*
 * Runs the app through the platform's MIDlet lifecycle. startApp records the running instance and
 * display, and builds MORANGE only on a first start. pauseApp marks a pause, so the next startApp
 * only resumes. destroyApp saves the configuration when main is set. The static fields are state
 * shared across these calls, and staticSuperCleaningRoutine resets them.
 */
package unnamed;

import Main.MORANGE;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class Browser extends FakeMIDlet {
    private boolean paused;

    public static MORANGE main;
    private static boolean started;

    public static boolean destroyed;

    public static Browser instance;

    public static FakeDisplay display;

    @Override
	public void pauseApp() {
        this.paused = true;
    }

    /**
     * Calls destroyApp(false) first so its save happens before the platform is told the app is
     * gone; this needs instance, which startApp sets.
     */
    public static void exit() {
        instance.destroyApp(false);
        instance.notifyDestroyed();
    }

    @Override
	public void startApp() {
        instance = this;

        Browser.display = FakeDisplay.getDisplay(this);

        // resumed after pauseApp(): the app is already set up
        if (this.paused) {
            this.paused = false;
            return;
        }

        // startApp() can be called again while the app is still running
        if (started) {
            return;
        }
        started = true;

        // first time initialisation:
        new MORANGE();
    }

    @Override
	public void destroyApp(boolean unconditional) {
        destroyed = true;

        if (main != null) {
            if (Config.resetPending){
                Config.pendingIndex = -1;
            }
            
            Config.save(true);
            Config.put("h1", MORANGE.savedState);

            if (!Config.backgroundMode) {
                // stop the timer
                main.timer.cancel();
            }
        }

        // Clearing started lets a later startApp run the first-time setup again.
        started = false;
    }

	static {
		MultiME.classLoaded("Browser");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("Browser");
	}

	public static void staticSuperCleaningRoutine () {
		Browser.main = null;
		Browser.started = false;
		Browser.destroyed = false;
		Browser.instance = null;
		Browser.display = null;
	}
}
