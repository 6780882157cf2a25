/*
 * Plain record of a type byte, which starts at 1, a set of text fields and a payload object, with
 * no behaviour beyond the class-loaded notice.
 */
package unnamed;

import multime.MultiME;

public final class af {
    public byte type = 0x01;

    public String title;
    public String summary;
    public String url;

    public Object payload;

    public String note;
    public String author;

	static {
		MultiME.classLoaded("af");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("af");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
