package unnamed;

import Main.MORANGE;

import java.util.TimerTask;

import multime.MultiME;

/**
 * Fires every second. While the canvas is hidden, the app is suspended or the idle screen is shown,
 * it keeps resetting lastInputTime so idle time counts only while the canvas is visible.
 */
public final class ScreenRepaintTask extends TimerTask  {
    private final ScreenHost screen;

    static {
        MultiME.classLoaded("ScreenRepaintTask");
    }

    public ScreenRepaintTask(ScreenHost screen) {
        this.screen = screen;
    }

    public final void run() {
        // An exception would end the shared Timer and every task on it, so it is only logged.
        try {
            check();
        } catch (Throwable e) {
            MultiME.out.println("Idle: " + e);
        }
    }

    private void check() {
        long currentTime = System.currentTimeMillis();
        if (!screen.isDisplayed() || MORANGE.instance.suspended || IdleScreen.getInstance().isActive()) {
            ScreenHost.setLastInputTime(screen, currentTime);
        } else {
            // The long multiply gives milliseconds. For example, 600 seconds gives 600000 ms.
            boolean idle = MORANGE.instance.isLoggedIn() && screen.currentScreen.dialog == null && ScreenHost.getIdleTimeout() > 0 &&
                    currentTime - ScreenHost.getLastInputTime(screen) >= ScreenHost.getIdleTimeout() * 1000L;
            if (idle && !IdleScreen.getInstance().isActive()) {
                IdleScreen.getInstance().show();
            }
        }
        if (ScreenHost.isAutoRepaintActive(screen)) {
            screen.requestRepaint();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ScreenRepaintTask");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
