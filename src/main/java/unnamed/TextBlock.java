package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Text item, optionally a link: the text is broken into rows of TextCells that flow on from the
 * item's x and continue at the row start. Flag 0x10 draws it bold.
 */
public class TextBlock extends BaseItem {
	static {
		MultiME.classLoaded("TextBlock");
	}

	public String text;
	/** Background colour behind the text; -1 for none. */
	public int bgColor = -1;
	/** One TextCell per row: start and end index into text, x, pixel width. */
	public Vector lines = new Vector();
	public int height;
	/** At most this many rows are laid out; 0 means no limit. */
	public int sizeLimit;
	public String style;
	public String url;
	private boolean selectable;
	private Font font = UiAssets.baseFont;
	/** y of the second row; the rows after it follow one font height apart. */
	private int secondRowY;

	public TextBlock(BaseForm form, String text, int flags) {
		this(form, text, flags, -1, -1);
	}

	public TextBlock(BaseForm form, String text, int flags, int textColor, int bgColor) {
		this(form, text, -1, -1, flags, textColor, -1, null, false);
		this.bgColor = bgColor;
	}

	/**
	 * The part begin..end of text (-1, -1 for all of it); a link when url is given, focusable when
	 * selectable.
	 */
	public TextBlock(BaseForm form, String text, int begin, int end, int flags, int textColor,
			int layout, String url, boolean selectable) {
		super(form, flags);
		text = StringUtil.nullToEmpty(text);
		if (begin >= 0 && end >= begin && end <= text.length()) {
			text = text.substring(begin, end);
		}
		this.text = text;
		this.foregroundColor = textColor;
		this.url = url;
		this.selectable = selectable;
		if (url != null) {
			textStyle |= 0x40;
		}
	}

	/** A text or link of a page: fields 2 text, 3 url, 4 layout flags, 5 colour, 6 data type. */
	public TextBlock(BaseForm form, InputStream in) throws IOException {
		this(form, null, 0);
		DataIO.readInto(in, this);
	}

	public void readField(byte fieldId, byte[] data) throws IOException {
		switch (fieldId) {
		case 2:
			setText(StringUtil.fromBytes(data));
			break;
		case 3:
			url = StringUtil.fromBytes(data);
			textStyle |= 0x40;
			break;
		case 4:
			flags = DataIO.readInt(data);
			break;
		case 5:
			foregroundColor = DataIO.readInt(data);
			break;
		case 6:
			setDataType(StringUtil.fromBytes(data));
			break;
		default:
			super.readField(fieldId, data);
		}
	}

	public void setText(String text) {
		this.text = StringUtil.nullToEmpty(text);
		lines.removeAllElements();
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void layout(Font font, short x, int y, short rowStartX, int nextRowY, short maxWidth,
			int[] coords) {
		this.font = font = (flags & 0x10) != 0 ? UiAssets.boldFont : font;
		int fontHeight = font.getHeight();
		Vector rows = new Vector();
		int start = 0;
		int rowX = x;
		int length = text.length();
		this.x = x;
		this.y = y;
		while (start < length && (sizeLimit <= 0 || rows.size() < sizeLimit)) {
			int avail = maxWidth - rowX;
			int end = start;
			int lastBreak = -1;
			int w = 0;
			while (end < length) {
				char c = text.charAt(end);
				if (c == '\n' || c == '\r') {
					break;
				}
				int cw = font.charWidth(c);
				if (w + cw > avail) {
					break;
				}
				w += cw;
				end++;
				if (c == ' ') {
					lastBreak = end;
				}
			}
			if (end < length && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
				if (lastBreak > start) {
					end = lastBreak;
				} else if (end == start && rows.isEmpty() && rowX > rowStartX) {
					// Nothing fits after the items before it: the text starts on the next row.
					this.x = rowStartX;
					this.y = y = nextRowY;
					rowX = rowStartX;
					continue;
				} else if (end == start) {
					end = start + 1;
				}
			}
			rows.addElement(new TextCell(start, end, rowX, font.substringWidth(text, start, end - start)));
			start = end;
			if (start < length && text.charAt(start) == '\r') {
				start++;
			}
			if (start < length && text.charAt(start) == '\n') {
				start++;
			}
			rowX = rowStartX;
		}
		if (rows.isEmpty()) {
			rows.addElement(new TextCell(0, 0, x, 0));
		}
		lines = rows;
		secondRowY = Math.max(nextRowY, y + fontHeight);
		int lastY = getRowY(rows.size() - 1);
		height = lastY + fontHeight - y;
		TextCell last = (TextCell) rows.lastElement();
		width = 0;
		for (int i = 0; i < rows.size(); i++) {
			TextCell cell = (TextCell) rows.elementAt(i);
			width = Math.max(width, cell.x + cell.pixelWidth - this.x);
		}
		coords[0] = last.x + last.pixelWidth;
		coords[1] = lastY;
		coords[2] = rows.size() > 1 ? lastY + fontHeight : Math.max(nextRowY, lastY + fontHeight);
	}

	private int getRowY(int row) {
		return row == 0 ? y : secondRowY + (row - 1) * font.getHeight();
	}

	public int getContentHeight() {
		return height;
	}

	public boolean isSelectable() {
		return selectable || url != null;
	}

	public boolean contains(int px, int py) {
		int h = font.getHeight();
		for (int i = 0; i < lines.size(); i++) {
			TextCell cell = (TextCell) lines.elementAt(i);
			if (DataIO.inRect(px, py, cell.x, getRowY(i), cell.pixelWidth, h)) {
				return true;
			}
		}
		return false;
	}

	public void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
		Font old = g.getFont();
		g.setFont(font);
		int color = foregroundColor >= 0 ? foregroundColor : ThemeColors.textColor;
		int back = bgColor;
		if (focused && isSelectable()) {
			color = 0xFFFFFF;
			back = ThemeColors.selectBrandColor;
		}
		for (int i = 0; i < lines.size(); i++) {
			TextCell cell = (TextCell) lines.elementAt(i);
			int rowY = originY + itemY + getRowY(i) - y;
			TextCell.paintCell(g, text, cell.start, cell.end - cell.start, cell.pixelWidth,
					originX + cell.x, rowY, color, back, -1, -1, textStyle);
		}
		g.setFont(old);
	}

	/** A link opens its URL through the form. */
	public String getUrl() {
		return url;
	}

	public void activate() {
		if (url != null && form != null) {
			form.openLink(url);
		}
	}

	/** The editing position: the end of the text. */
	public int getCursorPosition() {
		return text.length();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("TextBlock");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
