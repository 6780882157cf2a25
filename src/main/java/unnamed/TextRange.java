package unnamed;

import multime.MultiME;

public final class TextRange {
    public int range;
    public String text;

    public TextRange(String str, int start, int end) {
        // start in the upper 16 bits, end in the lower 16 bits
        this.range = (start << 16) | end;

        this.text = str;
    }

	static {
		MultiME.classLoaded("TextRange");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("TextRange");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
