package unnamed;

import java.util.TimerTask;

import multime.MultiME;

public final class LoggerTask extends TimerTask {

	private final Logger owner;
	public int count;

	static {
		MultiME.classLoaded("jh");
	}

	public LoggerTask(Logger owner) {
		this.owner = owner;
		// The interval is read once. Later changes to the logger's interval do not reach this
		// task.
		this.count = Logger.getInterval(this.owner);
	}

	public final void run() {
		Logger.tick(this.owner, this.count);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("jh");
	}

	 public static void staticSuperCleaningRoutine()
	 {
	 }

}
