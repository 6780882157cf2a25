package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * List entry for adding accounts. Only the instance held in ChatComponent.accountMenu has labels, a
 * small icon and two positions.
 */
public final class AddAccountMenu extends ListEntry {
	static {
		MultiME.classLoaded("AddAccountMenu");
	}

	public AddAccountMenu() {
		super(new ChatEntry());
	}

	public final Image getIcon() {
		if (this == ChatComponent.accountMenu) {
			return UiAssets.placeholder16;
		}
		return UiAssets.placeholder16;
	}

	public final Image getSmallIcon() {
		if (this == ChatComponent.accountMenu) {
			return UiAssets.loadImage(UiAssets.addKey);
		}
		return null;
	}

	public final String getItemLabel(int position) {
		if (this == ChatComponent.accountMenu) {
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
		if (this == ChatComponent.accountMenu) {
			return 2;
		}
		return 1000;
	}

	public final boolean isSelectable() {
		return false;
	}

	/**
	 * Sorts before any entry that is not an AddAccountMenu.
	 */
	public final int compareWith(ListEntry o) {
		if (o instanceof AddAccountMenu) {
			return super.compareWith(o);
		}
		return -1;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("AddAccountMenu");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
