/*
 * A touch-layout form button that hands its command to the form's commandAction, with the canvas
 * screen as the source, when activated. Layout stretches it to the end of the row, and paint
 * centres a gradient box sized to the bold label.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A button in a form (touch layout) that runs a command of the form when activated.
 */
public final class CommandButton extends BaseItem {
	static {
		MultiME.classLoaded("CommandButton");
	}

	public Command command;

	public CommandButton(BaseForm form, Command command, int flags) {
		super(form, flags);
		this.command = command;
	}

	public final int getContentHeight() {
		// The box is fontHeight + 2 tall and starts 3 px down, leaving 3 px below it inside this
		// height.
		return UiAssets.fontHeight + 8;
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void activate() {
		form.commandAction(command, CanvasScreen.instance);
	}

	public final void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
		String label = CanvasScreen.getLabel(command);
		// The label gets 12 px of padding on each side, capped at the item width less 8. With
		// width 100: a 40 px label gives 64, and a 90 px label gives 92.
		int w = Math.min(getWidth() - 8, UiAssets.boldFont.stringWidth(label) + 24);
		// Centred in the item: (100 - 64) / 2 = 18 px from its left edge.
		int bx = originX + x + (getWidth() - w) / 2, by = originY + itemY + 3;
		GradientCache.drawGradient(g, bx, by, w, UiAssets.fontHeight + 2,
				focused ? ThemeColors.selectBrandColor : ThemeColors.selectGradient[1],
				focused ? ThemeColors.brandColor : ThemeColors.selectGradient[0], true);
		g.setColor(focused ? ThemeColors.brandColor : ThemeColors.groupBorderColor);
		g.drawRect(bx, by, w, UiAssets.fontHeight + 2);
		g.setFont(UiAssets.boldFont);
		g.setColor(focused ? 0xFFFFFF : ThemeColors.textColor);
		g.drawString(label, bx + w / 2, by + 1, Graphics.HCENTER | Graphics.TOP);
	}

	public final void layout(Font font, short x, int y, short rowStartX, int nextRowY,
			short maxWidth, int[] coords) {
		// Takes the rest of the row from x before the base layout runs.
		width = maxWidth - x;
		super.layout(font, x, y, rowStartX, nextRowY, maxWidth, coords);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CommandButton");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
