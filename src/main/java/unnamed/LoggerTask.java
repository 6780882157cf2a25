/*
 * A TimerTask that calls DebugScreen.tick for its owner on each run. It passes count, which is
 * taken from DebugScreen.getInterval at construction.
 */
package unnamed;

import java.util.TimerTask;

import multime.MultiME;

public final class LoggerTask extends TimerTask {

	private final DebugScreen owner;
	public int count;

	static {
		MultiME.classLoaded("LoggerTask");
	}

	public LoggerTask(DebugScreen owner) {
		this.owner = owner;
		this.count = DebugScreen.getInterval(this.owner);
	}

	public final void run() {
		DebugScreen.tick(this.owner, this.count);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("LoggerTask");
	}

	 public static void staticSuperCleaningRoutine()
	 {
	 }

}
