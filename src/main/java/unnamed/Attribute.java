/*
 * Holds one key and value pair; matches compares the key and then the value through
 * DataIO.objectsEqual, and succeeds only when both compare equal.
 */
package unnamed;

import multime.MultiME;

public final class Attribute {
    public AttributeKey key;

    public Object value;

    public Attribute(final AttributeKey key, final Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A matching key with a different value still returns false.
     */
    public final boolean matches(final AttributeKey key, final Object value) {
        if (DataIO.objectsEqual(this.key, key)) {
            if (DataIO.objectsEqual(this.value, value)) {
                return true;
            }
        }

        return false;
    }

	static {
		MultiME.classLoaded("Attribute");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("Attribute");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
