package unnamed;

import multime.MultiME;

/**
 * A ChatEntry as one value of a chat packet (the picture of kinds 10 and 11).
 */
public final class DataValue {
	public ChatEntry item;

	static {
		MultiME.classLoaded("DataValue");
	}

	public DataValue(ChatEntry item) {
		this.item = item;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("DataValue");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
