package unnamed;

import Main.MORANGE;

import multime.MultiME;

/**
 * A browser window's link to the server: open while the app's session is, and the state of the
 * window's worker job (TaskThread).
 */
public final class Session {
	static {
		MultiME.classLoaded("Session");
	}

	public BrowserWindow window;
	public Transport transport;
	/** The window that shows the job's progress page. */
	public Object overlayId;
	/** What a download reads through: the window's transport. */
	public Object callbackData;
	/** A job runs. */
	public boolean busy;

	public Session(BrowserWindow window) {
		this.window = window;
		this.transport = new Transport(window);
		this.overlayId = window;
		this.callbackData = transport;
	}

	public final boolean isOpen() {
		return MORANGE.instance.network.isOnline();
	}

	/** Logs in again as the last user. */
	public final void open() {
		MORANGE.instance.login(MORANGE.instance.username, MORANGE.instance.password, false);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Session");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
