package unnamed;

import multime.MultiME;

public class ConfigNode extends ActionItem implements StateOwner, Rankable {
	public StateHolder stateHolder;

    static {
        // Runs once at class initialisation; staticClinitSuperClone makes the same call.
        MultiME.classLoaded("ConfigNode");
    }

	public ConfigNode(BaseForm form) {
		super(form);
		// The holder gets this node as its owner, and every property accessor below goes through
		// it.
		this.stateHolder = new StateHolder(this);
	}

	public int getRank() {
		return 0;
	}

	public int compareRank(Rankable other) {
		// Any other Rankable that is not a ConfigNode, including null, makes this node compare as
		// greater (1).
		if (!(other instanceof ConfigNode))
			return 1;
		// The difference of the two ranks: for example, ranks 3 and 1 give 2. With getRank as
		// written here, two ConfigNodes compare as 0.
		return this.getRank() - ((ConfigNode)other).getRank();
	}

	public boolean isSameNode(ConfigNode other) {
		// Compares references only, so two distinct nodes with equal properties are not the same
		// node.
		if (this == other)
			return true;
		return false;
	}

	/**
	 * Checks the first text line, then the second, then the third, and stops at the first match.
	 */
	public final boolean matchesFilter(SearchFilter filter, boolean exact) {
		if (SearchFilter.matches(filter, this.getDisplayText(0), exact)
				|| (this.getDisplayText(1) != null && SearchFilter.matches(filter, this.getDisplayText(1), exact))
                    || (this.getDisplayText(2) != null && SearchFilter.matches(filter, this.getDisplayText(2), exact))) {
			return true;
		}
		return false;
	}

	public boolean matchesFilter(SearchFilter filter) {
		// Uses non-exact matching.
		return this.matchesFilter(filter, false);
	}

	/**
	 * An entry that does not match the list's filter cannot be focused or marked.
	 */
	public final void setChecked(boolean selectable, boolean checked) {
		this.selectable = selectable;
		this.checked = checked;
	}

	/**
	 * All five flag getters return 0 in this class.
	 */
	public byte getFlagA() {
		return 0;
	}

	public byte getFlagB() {
		return 0;
	}

	public byte getFlagC() {
		return 0;
	}

	public byte getFlagD() {
		return 0;
	}

	public byte getFlagE() {
		return 0;
	}

	public final synchronized void lockState() {
		// lockState and unlockState synchronize on this node before calling the holder, so the two
		// calls cannot interleave on one node.
		this.stateHolder.lock();
	}

	public final synchronized void unlockState() {
		this.stateHolder.unlock();
	}

	public void reset() {
	}

	public void flush() {
	}

	public final void refreshState() {
		this.stateHolder.refresh();
	}

	public final void copyStateFrom(ConfigNode other) {
		// Data flows from other into this node, and other must not be null.
		this.stateHolder.copyFrom(other.stateHolder);
	}

	public final void mergeStateFrom(ConfigNode other) {
		this.stateHolder.mergeFrom(other.stateHolder);
	}

	public final String getStringProperty(byte key) {
		// Each typed getter and setter passes the byte key through unchanged to the holder.
		return this.stateHolder.getString(key);
	}

	public final void setStringProperty(byte key, String value) {
		this.stateHolder.setString(key, value);
	}

	public final int getIntProperty(byte key) {
		return this.stateHolder.getInt(key);
	}

	public final void setIntProperty(byte key, int value) {
		this.stateHolder.setInt(key, value);
	}

	public final long getLongProperty(byte key) {
		return this.stateHolder.getLong(key);
	}

	public final void setLongProperty(byte key, long value) {
		this.stateHolder.setLong(key, value);
	}

	public final byte getByteProperty(byte key) {
		return this.stateHolder.getByte(key);
	}

	public final void setByteProperty(byte key, byte value) {
		this.stateHolder.setByte(key, value);
	}

	public final boolean getBooleanProperty(byte key) {
		return this.stateHolder.getBoolean(key);
	}

	public final void setBooleanProperty(byte key, boolean value) {
		this.stateHolder.setBoolean(key, value);
	}

    public static void staticClinitSuperClone() {
        // Repeats the registration call made by the static initializer.
        MultiME.classLoaded("ConfigNode");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
