/*
 * Shows a rectangle of an image inside a form's item flow. The constructor stores the rectangle's
 * offset and size, getContentHeight reports its height, and paint clips drawing to it. The item
 * takes focus and opens its URL through the form only when it was built selectable and given a
 * link with setLink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * An image, or the part (x, y, w, h) of one, placed in the text flow; a link when it has a URL.
 */
public final class ImageItem extends BaseItem {
	static {
		MultiME.classLoaded("ImageItem");
	}

	public String alt;
	public Image image;
	public String url;
	private boolean selectable;
	private int partX, partY, partWidth, partHeight;

	public ImageItem(BaseForm form, String alt, Image image, int flags, Object data, boolean selectable,
			int x, int y, int w, int h) {
		super(form, flags);
		this.alt = alt;
		this.image = image;
		this.selectable = selectable;
		setData(data);
		partX = x;
		partY = y;
		partWidth = w;
		partHeight = h;
		// The item's width is the part's width, not the image's.
		width = w;
	}

	/** The whole image on a row of its own. */
	public ImageItem(BaseForm form, Image image) {
		this(form, null, image, 3, null, false, 0, 0, image.getWidth(), image.getHeight());
	}

	public final ImageItem setLink(String url) {
		this.url = url;
		return this;
	}

	public final int getContentHeight() {
		return partHeight;
	}

	public final boolean isSelectable() {
		return selectable && url != null;
	}

	public final String getUrl() {
		return url;
	}

	public final void activate() {
		if (url != null && form != null) {
			form.openLink(url);
		}
	}

	public final void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
		int left = originX + x, top = originY + itemY;
		// The old clip is saved and put back after drawing, so later items are not cut to this
		// part.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(left, top, partWidth, partHeight);
		// The image is shifted so the part lands at left, top: with a part at (10, 5) and left,
		// top at (40, 20), the image is drawn at (30, 15).
		g.drawImage(image, left - partX, top - partY, Graphics.LEFT | Graphics.TOP);
		g.setClip(cx, cy, cw, ch);
		if (focused && isSelectable()) {
			g.setColor(ThemeColors.focusBrandColor);
			// drawRect spans width + 1 pixels, so the frame sits one pixel outside the part on
			// each side.
			g.drawRect(left - 1, top - 1, partWidth + 1, partHeight + 1);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ImageItem");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
