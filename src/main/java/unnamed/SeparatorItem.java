/*
 * A list row that reports a fixed height for layout and paints nothing but a horizontal line in
 * the group border colour, drawn at the middle of that height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A row of the given height with a thin line across its middle.
 */
public final class SeparatorItem extends BaseItem {
	static {
		MultiME.classLoaded("SeparatorItem");
	}

	private int height;

	public SeparatorItem(BaseForm form, int height) {
		super(form, 3);
		this.height = height;
	}

	public final int getContentHeight() {
		return height;
	}

	public final void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
		g.setColor(ThemeColors.groupBorderColor);
		g.drawLine(originX, originY + itemY + height / 2, originX + areaWidth, originY + itemY + height / 2);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SeparatorItem");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
