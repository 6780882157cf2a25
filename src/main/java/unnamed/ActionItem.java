package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * List row: an icon (or a part of an image) and up to three lines of text, with a check mark when
 * checked.
 */
public class ActionItem extends BaseItem {
	static {
		MultiME.classLoaded("ActionItem");
	}

	public String[] texts = new String[3];
	public int lineCount = 1;
	public Image icon;
	public Image icon2;
	public boolean selectable = true;
	public boolean checked;
	/** The part of icon to draw; the whole image when iconWidth is 0. */
	private int iconX, iconY, iconWidth, iconHeight;

	public ActionItem(BaseForm form) {
		super(form, 3);
	}

	public ActionItem(BaseForm form, String title, String line2, String line3, int lineCount, Image icon,
			Image icon2) {
		this(form);
		texts[0] = title;
		texts[1] = line2;
		texts[2] = line3;
		this.lineCount = Math.max(1, Math.min(3, lineCount));
		this.icon = icon;
		this.icon2 = icon2;
	}

	/** Shows the part (x, y, w, h) of the icon image; visible false hides the icon. */
	public void setIconPart(boolean visible, int x, int y, int w, int h) {
		iconX = x;
		iconY = y;
		iconWidth = visible ? w : 0;
		iconHeight = visible ? h : 0;
	}

	/** The link the row opens; set with setUrl. */
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** Hook: the icon drawn at the left. */
	public Image getIcon() {
		return icon;
	}

	/** Hook: the text of line index (0 is the title). */
	public String getDisplayText(int index) {
		return index >= 0 && index < texts.length ? texts[index] : null;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	private int getIconWidth() {
		Image image = getIcon();
		return image == null ? 0 : iconWidth > 0 ? iconWidth : image.getWidth();
	}

	public int getContentHeight() {
		Image image = getIcon();
		int iconH = image == null ? 0 : iconHeight > 0 ? iconHeight : image.getHeight();
		return Math.max(iconH, lineCount * UiAssets.fontHeight) + 4;
	}

	public void layout(Font font, short x, int y, short rowStartX, int nextRowY, short maxWidth, int[] coords) {
		width = maxWidth - x;
		super.layout(font, x, y, rowStartX, nextRowY, maxWidth, coords);
	}

	public void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
		int left = originX + x, top = originY + itemY;
		int h = getContentHeight();
		if (focused) {
			GradientCache.drawGradient(g, left, top, getWidth() - 1, h, ThemeColors.selectGradient[0],
					ThemeColors.selectGradient[1], true);
		}
		int textX = left + 2;
		Image image = getIcon();
		if (image != null) {
			int iw = getIconWidth();
			int ih = iconHeight > 0 ? iconHeight : image.getHeight();
			int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
			g.clipRect(textX, top + (h - ih) / 2, iw, ih);
			g.drawImage(image, textX - iconX, top + (h - ih) / 2 - iconY, Graphics.LEFT | Graphics.TOP);
			g.setClip(cx, cy, cw, ch);
			textX += iw + 4;
		}
		for (int i = 0; i < lineCount; i++) {
			String text = getDisplayText(i);
			if (text != null) {
				g.setFont(UiAssets.baseFont);
				g.setColor(focused ? 0xFFFFFF : i == 0 ? ThemeColors.listTextColor : ThemeColors.listAltTextColor);
				g.drawString(text, textX, top + 2 + i * UiAssets.fontHeight, Graphics.LEFT | Graphics.TOP);
			}
		}
		if (checked) {
			Image tick = UiAssets.loadImage(UiAssets.tickKey);
			g.drawImage(tick, left + getWidth() - tick.getWidth() - 2, top + (h - tick.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ActionItem");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
