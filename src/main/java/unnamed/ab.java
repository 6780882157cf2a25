package unnamed;

import multime.MultiME;

public final class ab {
    public int range;
    public String text;

    public ab(String str, int start, int end) {
        // start in the upper 16 bits, end in the lower 16 bits
        this.range = (start << 16) | end;

        this.text = str;
    }

	static {
		MultiME.classLoaded("ab");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("ab");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
