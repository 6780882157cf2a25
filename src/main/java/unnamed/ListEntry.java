package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Row of the chat lists (contacts, accounts) for one ChatEntry: its name and whether it is online,
 * with the contact icon, grey while offline. Rows sort by name (compareWith).
 */
public class ListEntry extends ActionItem {
	public ChatEntry item;

	static {
		MultiME.classLoaded("ListEntry");
	}

	public ListEntry(ChatEntry item) {
		super(null);
		this.item = item;
		lineCount = 2;
	}

	public Image getIcon() {
		return item.isOnline() || item.state == 2 ? UiAssets.loadImage(UiAssets.contactKey) : UiAssets.getGrayscaleImage(UiAssets.contactKey);
	}

	/** Drawn over the icon; none by default. */
	public Image getSmallIcon() {
		return null;
	}

	public String getItemLabel(int position) {
		if (position == 0) {
			return item.getName();
		}
		return Strings.lookup(item.isOnline() || item.state == 2 ? "Online" : "Offline");
	}

	/** How many label positions the row shows. */
	public int getMaxCount() {
		return 1000;
	}

	public final String getDisplayText(int index) {
		return index < getMaxCount() ? getItemLabel(index) : null;
	}

	public final void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
		super.paint(g, originX, originY, areaWidth, itemY, focused);
		Image small = getSmallIcon();
		Image icon = getIcon();
		if (small != null && icon != null) {
			int top = originY + itemY + (getContentHeight() - small.getHeight()) / 2;
			g.drawImage(small, originX + x + 2 + (icon.getWidth() - small.getWidth()) / 2, top, Graphics.LEFT | Graphics.TOP);
		}
	}

	/** By name, ignoring case. */
	public int compareWith(ListEntry other) {
		return item.getName().toLowerCase().compareTo(other.item.getName().toLowerCase());
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ListEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
