package unnamed;

import multime.MultiME;

/**
 * Only reports its loading to MultiME; it declares no members of its own.
 */
public final class DisplayPage extends BaseForm implements Displayable2 {
	static {
		MultiME.classLoaded("eh");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("eh");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
