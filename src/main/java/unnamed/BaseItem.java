package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Base of every item a BaseForm lays out and paints. Positions are in the form's content
 * coordinates: x from the left edge, y from the top of the first item.
 * <p>
 * Layout flags: 1 starts the item on a new row, 2 ends the row after it (3 gives the item a row of
 * its own); the other bits belong to the item (text style, alignment).
 */
public class BaseItem {
	static {
		MultiME.classLoaded("BaseItem");
	}

	/** Items read from a page stream start with these layout flags. */
	public static final int loadFlags = 0;

	/** Touch layout: commands as buttons in the form, labels above their fields. */
	public static boolean alternateLayout = false;

	public BaseForm form;
	public int flags;
	public short x;
	public int y;
	public int width;
	/** Paint flags handed to TextCell.paintCell (0x100 shadow, 0x40 underline). */
	public int textStyle;
	/** Text colour; -1 uses the theme's. */
	public int foregroundColor = -1;

	/** A disabled item is shown but takes no focus. */
	public boolean enabled = true;

	private String name;
	private Object data;
	private String dataType;

	public BaseItem(BaseForm form, int flags) {
		this.form = form;
		this.flags = flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Places the item at (x, y). rowStartX and nextRowY are where the next row starts; maxWidth is
	 * the right edge. On return coords holds the next x, the y of the row the item ends in and the
	 * y of the row below it.
	 */
	public void layout(Font font, short x, int y, short rowStartX, int nextRowY, short maxWidth,
			int[] coords) {
		if (x + getWidth() > maxWidth && x > rowStartX) {
			x = rowStartX;
			y = nextRowY;
		}
		this.x = x;
		this.y = y;
		coords[0] = x + getWidth();
		coords[1] = y;
		coords[2] = Math.max(nextRowY, y + getContentHeight());
	}

	public int getContentHeight() {
		return 0;
	}

	public int getWidth() {
		return width;
	}

	public boolean isSelectable() {
		return false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean contains(int px, int py) {
		return DataIO.inRect(px, py, x, y, getWidth(), getContentHeight());
	}

	/**
	 * (originX, originY) is the form's content origin on the screen, areaWidth the content width,
	 * itemY this item's y (the item draws at originY + itemY).
	 */
	public void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
	}

	/** The link the item opens, or null. */
	public String getUrl() {
		return null;
	}

	/** FIRE or a tap on the focused item, when the form's onItemActivated did not take it. */
	public void activate() {
	}

	/**
	 * A field read from a page stream (DataIO.readInto); field 'N' is the item's name (the items
	 * number their own fields from 1, and CheckBox takes 'T' and 'U').
	 */
	public void readField(byte fieldId, byte[] data) throws IOException {
		if (fieldId == 'N') {
			setName(StringUtil.fromBytes(data));
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The value a form sends for this item; "" when it has none. */
	public String getValue() {
		return "";
	}

	public String getAttribute(String key) {
		if (StringUtil.equalsIgnoreCase("name", key, true)) {
			return name;
		}
		return null;
	}

	public void setAttribute(String key, String value) {
		if (StringUtil.equalsIgnoreCase("name", key, true)) {
			setName(value);
		}
	}

	public int getIntAttribute(String key) {
		return 0;
	}

	public void setIntAttribute(String key, int value) {
	}

	/** Writes the item's name and value, as fields of a submitted form. */
	public void save(OutputStream out) throws IOException {
		DataIO.writeBytes(out, StringUtil.toBytes(StringUtil.nullToEmpty(name)));
		DataIO.writeBytes(out, StringUtil.toBytes(getValue()));
	}

	public Object getData() {
		return data;
	}

	public BaseItem setData(Object data) {
		this.data = data;
		return this;
	}

	public String getDataType() {
		return dataType;
	}

	public BaseItem setDataType(String dataType) {
		this.dataType = dataType;
		return this;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BaseItem");
	}

	public static void staticSuperCleaningRoutine() {
		alternateLayout = false;
	}
}
