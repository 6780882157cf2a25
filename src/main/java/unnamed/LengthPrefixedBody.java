/*
 * Wraps a byte array; the constructor stores the given array itself in data, without copying it.
 */
package unnamed;

import multime.MultiME;

public final class LengthPrefixedBody {
    public byte[] data;

    public LengthPrefixedBody(byte[] data) {
        this.data = data;
    }

	static {
		MultiME.classLoaded("LengthPrefixedBody");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("LengthPrefixedBody");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
