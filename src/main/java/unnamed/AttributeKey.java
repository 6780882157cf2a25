package unnamed;

import multime.MultiME;

/**
 * The key of an attribute (Attribute pairs one with its value); keys are compared by equals.
 */
public final class AttributeKey {
	static {
		MultiME.classLoaded("AttributeKey");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("AttributeKey");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
