package unnamed;

import multime.MultiME;

/**
 * Keeps the caller's array itself, so later changes to that array show through data.
 */
public final class ac {
    public byte[] data;

    public ac(byte[] data) {
        this.data = data;
    }

	static {
		MultiME.classLoaded("ac");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("ac");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
