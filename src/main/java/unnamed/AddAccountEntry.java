package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * List entry for adding accounts. Only the instance held in ChatComponent.addAccountEntry has labels, a
 * small icon and two positions.
 */
public final class AddAccountEntry extends ListEntry {
	static {
		MultiME.classLoaded("AddAccountEntry");
	}

	public AddAccountEntry() {
		super(new ChatEntry());
	}

	public final Image getIcon() {
		if (this == ChatComponent.addAccountEntry) {
			return UiAssets.placeholder16;
		}
		return UiAssets.placeholder16;
	}

	public final Image getSmallIcon() {
		if (this == ChatComponent.addAccountEntry) {
			return UiAssets.loadImage(UiAssets.addKey);
		}
		return null;
	}

	public final String getItemLabel(int position) {
		if (this == ChatComponent.addAccountEntry) {
			if (position == 0) {
				return Strings.lookup("Add account");
			}
			if (position == 1) {
				return Strings.lookup("Add a new chat account");
			}
		}
		return "";
	}

	/**
	 * 2 positions for the settings entry, 1000 for any other instance.
	 */
	public final int getMaxCount() {
		if (this == ChatComponent.addAccountEntry) {
			return 2;
		}
		return 1000;
	}

	public final boolean isSelectable() {
		return false;
	}

	/**
	 * Sorts before any entry that is not an AddAccountEntry.
	 */
	public final int compareWith(ListEntry o) {
		if (o instanceof AddAccountEntry) {
			return super.compareWith(o);
		}
		return -1;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("AddAccountEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
