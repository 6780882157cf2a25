/*
 * Draws either a titled group box that can open and close, or an invisible separator, inside a
 * form. The open state is kept as which of three shared icons is current: closedIcon means closed,
 * openIcon means open, and disabledIcon means the block cannot be toggled. layout places the block
 * and, using getContentHeight, reports through coords where the following items go; paint then
 * fills the box behind an open group and draws the headline with its icon. activate and setOpen
 * change the state and ask the owning form to refresh. The attribute methods and readField let the
 * title, colors, type and flags be set by name or from the binary loader.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class CollapsibleBlock extends BaseItem implements Labelled {

	/**
	 * Set only to zero in the constructor here; paint uses it as the height of the box drawn
	 * behind the items while the icon shows the group open or disabled.
	 */
	public int height;
	/**
	 * Flag bits: 2 makes the block selectable, 4 expandable and 8 locked. A locked block adds no
	 * height in layout and paints nothing.
	 */
	public int attributes;

	// Colors used to draw the group.
	// Set to -1 if the colors should be obtained from the theme.
	// Otherwise the color is a color that overrides the theme.
	private int bgColor = -1;
	private int titleBgColor = -1;
	private int titleColor = -1;
	private int borderColor = -1;

	// 1: group, 2: separator
	public byte type;

	/**
	 * Margin in pixels on each side of the block; layout shrinks the width by twice this value.
	 */
	public byte padding = 5;

	public String title;
	public byte titleAlign;

	/**
	 * For a separator, the y that layout was given for the next row, so getContentHeight returns
	 * the gap from this.y down to that row.
	 */
	private int fixedHeight = 0;
	public Image icon;

	/**
	 * These icons also record the open state. They are compared with ==, so icon must hold one of
	 * these three objects for the state checks to work.
	 */
	private static Image closedIcon;
	private static Image openIcon;
	private static Image disabledIcon;

	static {
		MultiME.classLoaded("CollapsibleBlock");
		closedIcon = UiAssets.loadImage(UiAssets.toOpenKey);
		openIcon = UiAssets.loadImage(UiAssets.toCloseKey);
		disabledIcon = UiAssets.emptyImage;
	}

	/**
	 * Starts with zero height and the given background color; a color of -1 keeps the theme color.
	 */
	public CollapsibleBlock(BaseForm owner, String title, int bgColor,
			boolean opened, byte type) {
		super(owner, 3);
		this.title = title;
		this.bgColor = bgColor;
		setOpenState(opened ? (byte) 1 : 0);
		this.type = type;
		height = 0;
	}

	/**
	 * Maps 0 to closed, 1 to open and any other value to disabled.
	 */
	private void setOpenState(byte state) {
		icon = (state == 0 ? closedIcon : (state == 1 ? openIcon
				: disabledIcon));
	}

	public boolean isSelectable() {
		return ((attributes & 2) != 0);
	}

	public boolean isExpandable() {
		return ((attributes & 4) != 0);
	}

	private boolean isLocked() {
		return ((attributes & 8) != 0);
	}

	public CollapsibleBlock setAttributes(int attributes) {
		this.attributes = attributes;
		return this;
	}

	/**
	 * For a group with maxWidth 240 and padding 5, the block gets width 230 at left + 5 and sits 4
	 * pixels below y. The next row starts 2 pixels below its content height, or at this.y when the
	 * block is locked.
	 */
	public void layout(Font font, short left, int y, short rowStartX,
			int nextRowY, short maxWidth, int[] coords) {
		if (type == 2) {
			// A separator has no width; it stores nextRowY so its height is the gap up to that
			// row, and it moves down 2 pixels unless locked.
			this.x = left;
			coords[0] = rowStartX;
			this.y = y + (isLocked() ? 0 : 2);
			coords[1] = nextRowY;
			coords[2] = nextRowY;
			fixedHeight = nextRowY;
			width = 0;
			return;
		}
		width = (short) (maxWidth - padding * 2);
		this.x = (short) (left + padding);
		this.y = y + 4;
		coords[0] = rowStartX;
		coords[1] = coords[2] = this.y + (isLocked() ? 0 : getContentHeight()
				+ 2);
	}

	/**
	 * Inner inset for contents: the padding plus 4, the same inset paint uses for the title.
	 */
	public int getHorizontalPadding() {
		return padding + 4;
	}

	public boolean isIconVisible() {
		// True when open or disabled, so a disabled block shows its contents as if it were open.
		return ((icon == openIcon) || (icon == disabledIcon));
	}

	/**
	 * A group with an empty title has no headline height; otherwise the height is the taller of
	 * the icon and the bold font.
	 */
	public int getContentHeight() {
		if (type == 2) {
			return fixedHeight - y;
		}
		if (StringUtil.isEmpty(title)) {
			return 0;
		}
		return Math.max(icon.getHeight(), UiAssets.boldFont.getHeight());
	}

	public int getWidth() {
		return (type == 2) ? 0 : width;
	}

	public boolean isCollapsible() {
		return (type == 1) && (icon != disabledIcon) && !isLocked();
	}

	/**
	 * Swaps between open and closed, and a disabled block ignores activation. The form is told of
	 * the change before it redraws.
	 */
	public void activate() {
		if (icon == disabledIcon) {
			return;
		}
		icon = ((icon == closedIcon) ? openIcon : closedIcon);
		form.onFieldChanged(this);
		form.refreshView();
	}

	/**
	 * Unlike activate, this also moves a disabled block back to open or closed.
	 */
	public CollapsibleBlock setOpen(boolean opened) {
		icon = (opened ? openIcon : closedIcon);
		form.onFieldChanged(this);
		form.refreshView();
		return this;
	}

	public String getAttribute(String name) {
		if (StringUtil.equalsIgnoreCase("title", name, true)) {
			return title;
		}
		return super.getAttribute(name);
	}

	/**
	 * Names compare case-insensitively. Colors are parsed as hexadecimal with the current value
	 * passed as the fallback, and unknown names go to BaseItem.
	 */
	public void setAttribute(String name, String value) {
		if (StringUtil.equalsIgnoreCase("title", name, true)) {
			title = value;
		} else if (StringUtil.equalsIgnoreCase("bgColor", name, true)) {
			bgColor = StringUtil.parseInt(value, 16, bgColor);
		} else if (StringUtil.equalsIgnoreCase("titleBgColor", name, true)) {
			titleBgColor = StringUtil.parseInt(value, 16, titleBgColor);
		} else if (StringUtil.equalsIgnoreCase("titleColor", name, true)) {
			titleColor = StringUtil.parseInt(value, 16, titleColor);
		} else if (StringUtil.equalsIgnoreCase("borderColor", name, true)) {
			borderColor = StringUtil.parseInt(value, 16, borderColor);
		} else {
			super.setAttribute(name, value);
		}
	}

	public int getIntAttribute(String name) {
		if (StringUtil.equalsIgnoreCase("type", name, true)) {
			return type;
		} else if (StringUtil.equalsIgnoreCase("isOpen", name, true)) {
			// Reads back the setOpenState mapping: 0 closed, 1 open, 2 disabled.
			if (icon == closedIcon) {
				return 0;
			}
			if (icon == openIcon) {
				return 1;
			}
			return 2;
		} else if (StringUtil.equalsIgnoreCase("attributes", name, true)) {
			return attributes;
		}
		return super.getIntAttribute(name);
	}

	public void setIntAttribute(String name, int value) {
		if (StringUtil.equalsIgnoreCase("type", name, true)) {
			type = (byte) value;
		} else if (StringUtil.equalsIgnoreCase("isOpen", name, true)) {
			// Any value other than 0 or 1 disables toggling. The view is refreshed but, unlike
			// setOpen, the form is not told of a field change.
			setOpenState((byte) value);
			form.refreshView();
		} else if (StringUtil.equalsIgnoreCase("attributes", name, true)) {
			attributes = value;
		} else {
			super.setIntAttribute(name, value);
		}

	}

	/**
	 * Separators draw nothing. Coordinates are offset by itemY and by the block's own x before
	 * drawing.
	 */
	public void paint(Graphics g, int x, int y, int areaWidth,
			int itemY, boolean focused) {
		if (type == 2) {
			return;
		}
		y += itemY;
		x += this.x;

		int w = width;
		String ttl = title;
		// Focused text is white; otherwise titleColor overrides the theme color when it is not
		// negative.
		int foregroundColor = (focused ? 0xffffff : (titleColor < 0 ? ThemeColors.groupTitleTextColor
				: titleColor));
		int headlineHeight;

		int groupInsetFactor = 4;
		headlineHeight = StringUtil.isEmpty(ttl) ? 0 : (2 + UiAssets.boldFont.getHeight());
		boolean hasHeadline = !StringUtil.isEmpty(ttl);
		int borderColoring = (borderColor < 0 ? ThemeColors.groupBorderColor
				: borderColor);

		// A locked block draws neither box nor title.
		if (!isLocked()) {
			if (isIconVisible()) {
				// Fill and outline the box behind the items of the open group.
				int bgColor2 = (this.bgColor < 0 ? ThemeColors.groupBgColor
						: this.bgColor);

				// Determine the extents of the box (that that is shown
				// behind the items if it is open.
				int totalHeight = (isIconVisible() ? height
						: getContentHeight())
						- (hasHeadline ? 0 : headlineHeight);
				int totalY = y + (hasHeadline ? 0 : headlineHeight);

				// While the block is focused the box is left unfilled, so only the headline
				// carries the highlight.
				if (!focused) {
					g.setColor(bgColor2);
					g.fillRect(x, totalY, w, totalHeight);
					g.setColor(borderColoring);
					g.drawRect(x, totalY, w, totalHeight);
				}
			}
			if (hasHeadline) {
				int color = (titleBgColor < 0 ? ThemeColors.groupTitleBgColor
						: titleBgColor);
				// Focus replaces the title gradient with a fixed blue gradient and a lighter line
				// along its top edge.
				if (focused) {
					foregroundColor = 0xffffff;
					GradientCache.drawGradient(g, x, y, w, headlineHeight,
							(0x6c94b0), (0x537399), false);
					g.setColor((0x9cb9cd));
					g.drawLine(x, y, x + w - 1, y);
				} else {
					GradientCache.drawGradient(g, x, y, w, headlineHeight, color);
				}

				// The icon sits 4 pixels from the right edge, centered vertically in the headline.
				if (icon != disabledIcon) {
					g.drawImage(icon, x + w - icon.getWidth()
							- groupInsetFactor, y
							+ (headlineHeight - icon.getHeight()) / 2, 0);
				}
			}
			int x1 = x + groupInsetFactor;
			int y1 = y + (headlineHeight - UiAssets.boldFont.getHeight()) / 2;
			// The text width excludes the inset and, when one is drawn, the icon.
			int w1 = w - groupInsetFactor
					- (icon == disabledIcon ? 0 : icon.getWidth());

			g.setFont(UiAssets.boldFont);
			if (titleAlign == 1 /* CENTER */) {
				int dw = (w1 - g.getFont().stringWidth(ttl)) / 2;
				// With w1 200 and a 120-pixel title, dw is 40 and the text starts 40 pixels
				// further in. A title wider than w1 gives a negative dw, and max keeps it at the
				// left inset.
				x1 = Math.max(x1, x1 + dw);
			}
			int align0 = (titleAlign == 2 /* RIGHT */) ? Graphics.RIGHT
					: 0;
			g.setColor(foregroundColor);
			StringUtil.drawString(ttl, 0, ttl.length(), w1, g, x1, y1, align0);
		}
	}

	/**
	 * Starts as an open group with an empty title and the theme background, applies the load
	 * flags, then fills fields from the stream. A block whose title is still empty afterwards
	 * becomes disabled, so it shows no icon and ignores activation.
	 */
	public CollapsibleBlock(BaseForm owner, InputStream source)
			throws IOException {
		this(owner, "", -1, true, (byte) 1);
		super.setFlags(BaseItem.loadFlags);
		DataIO.readInto(source, this);
		if (StringUtil.isEmpty(title)) {
			icon = disabledIcon;
		}
	}

	/**
	 * Tags 2, 3, 6 and 10 use only the first byte of the value. The color and attribute tags are
	 * read as ints through DataIO, and unknown tags go to BaseItem.
	 */
	public void readField(byte tag, byte[] value) throws IOException {
		switch (tag) {
		case 1: // color
			bgColor = DataIO.readInt(value);
			break;
		case 2: // is-open
			setOpenState(value[0]);
			break;
		case 3: // type
			type = value[0];
			break;
		case 4: // title
			title = StringUtil.fromBytes(value);
			break;
		case 5: // attributes
			attributes = DataIO.readInt(value);
			break;
		case 6: // title align
			titleAlign = value[0];
			break;
		case 7: // title-bg-color
			titleBgColor = DataIO.readInt(value);
			break;
		case 8: // title-color
			titleColor = DataIO.readInt(value);
			break;
		case 9: // border-color
			borderColor = DataIO.readInt(value);
			break;
		case 10: // padding
			padding = value[0];
			break;
		default:
			super.readField(tag, value);
		}
	}

	/**
	 * Repeats the static initializer, reloading the three shared icons.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CollapsibleBlock");
		closedIcon = UiAssets.loadImage(UiAssets.toOpenKey);
		openIcon = UiAssets.loadImage(UiAssets.toCloseKey);
		disabledIcon = UiAssets.emptyImage;
	}

	public static void staticSuperCleaningRoutine() {
	}

}
