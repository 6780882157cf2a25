/*
 * Draws a modal box over a CanvasScreen with wrapped text and answer commands, and turns keys and
 * taps into a chosen command passed to the owner's answerDialog. With at most two options, the
 * first goes on the left soft key and the second on the right. With more, they are listed inside
 * the box: UP and DOWN move the highlight, and the left soft key or FIRE picks it. The selected
 * index links drawing and key handling, and both setText and selection moves repaint the owner.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Modal box over a screen (CanvasScreen.dialog): a text and the commands to answer it with. Two
 * commands sit on the soft keys; more are listed in the box. The chosen command goes to the
 * owner's commandAction.
 */
public final class Dialog {
	static {
		MultiME.classLoaded("Dialog");
	}

	/** Style of the box CanvasScreen.showProgress opens. */
	public static final int PROGRESS = -1;

	public CanvasScreen owner;
	/** Gets the answer instead of the owner, when set (CanvasScreen.showPrompt). */
	public CommandListener listener;
	public String text;
	public int style;
	/** The commands (MenuCommands) that answer the box. */
	public Vector options;
	/**
	 * Index into options of the highlighted list row; it starts at 0 and is only used in list
	 * mode.
	 */
	private int selected;

	public Dialog(CanvasScreen owner, String text, int style, Vector options) {
		this.owner = owner;
		this.text = StringUtil.nullToEmpty(text);
		this.style = style;
		// A null options becomes an empty Vector so size checks work; with no options, neither
		// soft key has a command.
		this.options = options == null ? new Vector() : options;
	}

	public void setText(String text) {
		this.text = StringUtil.nullToEmpty(text);
		owner.repaint();
	}

	/**
	 * Exactly two commands still fit on the soft keys; only a third switches to a list.
	 */
	private boolean isList() {
		return options.size() > 2;
	}

	public void draw(Graphics g) {
		Font font = UiAssets.baseFont;
		int rowHeight = font.getHeight();
		int boxWidth = CanvasScreen.screenWidth - 16;
		Vector rows = wrap(text, font, boxWidth - 8);
		int listRows = isList() ? options.size() : 0;
		int barHeight = rowHeight + 4;
		// Each text and list row is one font height, plus 5 pixels of padding above and below; 2
		// text rows and 3 options at height 12 give 5*12+10 = 70.
		int boxHeight = (rows.size() + listRows) * rowHeight + 10;
		int x = 8;
		// Centres the box in the space above the soft-key bar; clamping to 0 keeps a tall box from
		// starting above the screen.
		int y = Math.max(0, (CanvasScreen.screenHeight - barHeight - boxHeight) / 2);
		g.setFont(font);
		g.setColor(ThemeColors.groupBgColor);
		g.fillRect(x, y, boxWidth, boxHeight);
		g.setColor(ThemeColors.brandColor);
		g.drawRect(x, y, boxWidth, boxHeight);
		g.drawRect(x + 1, y + 1, boxWidth - 2, boxHeight - 2);
		int rowY = y + 5;
		g.setColor(ThemeColors.textColor);
		for (int i = 0; i < rows.size(); i++) {
			g.drawString((String) rows.elementAt(i), x + 4, rowY + UiAssets.baselineOffset, Graphics.LEFT | Graphics.TOP);
			rowY += rowHeight;
		}
		for (int i = 0; i < listRows; i++) {
			if (i == selected) {
				g.setColor(ThemeColors.selectBrandColor);
				g.fillRect(x + 2, rowY, boxWidth - 3, rowHeight);
			}
			g.setColor(i == selected ? 0xFFFFFF : ThemeColors.textColor);
			g.drawString(CanvasScreen.getLabel((Command) options.elementAt(i)), x + 6, rowY + UiAssets.baselineOffset,
					Graphics.LEFT | Graphics.TOP);
			rowY += rowHeight;
		}
		int top = CanvasScreen.screenHeight - barHeight;
		GradientCache.drawGradient(g, 0, top, CanvasScreen.screenWidth, barHeight, ThemeColors.menuGradient[0],
				ThemeColors.menuGradient[1], true);
		g.setColor(ThemeColors.menuBottomTextColor);
		int textY = top + 2 + UiAssets.baselineOffset;
		Command left = getSoftKeyCommand(true), right = getSoftKeyCommand(false);
		if (left != null) {
			g.drawString(CanvasScreen.getLabel(left), 2, textY, Graphics.LEFT | Graphics.TOP);
		}
		if (right != null) {
			g.drawString(CanvasScreen.getLabel(right), CanvasScreen.screenWidth - 2, textY, Graphics.RIGHT | Graphics.TOP);
		}
	}

	private Command getSoftKeyCommand(boolean left) {
		if (options.isEmpty()) {
			return null;
		}
		if (isList()) {
			// In list mode the left key answers with the highlighted command and the right key has
			// none.
			return left ? (Command) options.elementAt(selected) : null;
		}
		if (left) {
			return (Command) options.elementAt(0);
		}
		return options.size() > 1 ? (Command) options.elementAt(1) : null;
	}

	/** Breaks text into rows no wider than width, at spaces where it can and at '\n'. */
	public static Vector wrap(String text, Font font, int width) {
		Vector rows = new Vector();
		int start = 0;
		int length = text.length();
		while (start < length) {
			int end = start;
			int lastBreak = -1;
			int w = 0;
			while (end < length && text.charAt(end) != '\n') {
				w += font.charWidth(text.charAt(end));
				if (w > width) {
					break;
				}
				if (text.charAt(end) == ' ') {
					lastBreak = end;
				}
				end++;
			}
			// On overflow, the row breaks back at the last space; lastBreak > start ignores a
			// space at the row start, which would give an empty row.
			if (end < length && text.charAt(end) != '\n' && lastBreak > start) {
				end = lastBreak;
			} else if (end == start && end < length && text.charAt(end) != '\n') {
				end++;
			}
			rows.addElement(text.substring(start, end));
			// Drops the space or newline that ended the row. With 5-pixel characters and width 12,
			// "ab cd" overflows at the space, becomes "ab", and the next row starts at 'c'.
			start = end < length && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
		}
		return rows;
	}

	public void handleKey(int keyCode, int action) {
		if (isList() && (action == Canvas.UP || action == Canvas.DOWN)) {
			// Adding size before stepping keeps the value non-negative: 3 options, selected 0, UP
			// gives (0+3-1)%3 = 2.
			selected = (selected + options.size() + (action == Canvas.UP ? -1 : 1)) % options.size();
			owner.repaint();
		} else if (keyCode == CanvasScreen.SOFT_LEFT || action == Canvas.FIRE) {
			choose(getSoftKeyCommand(true));
		} else if (keyCode == CanvasScreen.SOFT_RIGHT) {
			choose(getSoftKeyCommand(false));
		}
	}

	public void handlePointer(int x, int y) {
		int barHeight = UiAssets.fontHeight + 4;
		// Only taps in the bottom bar count; the left half picks the left command, and in list
		// mode the right half picks nothing.
		if (y >= CanvasScreen.screenHeight - barHeight) {
			choose(getSoftKeyCommand(x < CanvasScreen.screenWidth / 2));
		}
	}

	private void choose(Command c) {
		// A key with no command is ignored.
		if (c != null) {
			owner.answerDialog(this, c);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Dialog");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
