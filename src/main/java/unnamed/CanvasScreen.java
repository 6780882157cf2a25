package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Base of every screen the one ScreenHost canvas hosts. ScreenHost calls draw, drawOverlay and
 * the on* entry points; a screen overrides the hooks (paint, handleKey, getCommands, handleCommand,
 * handleBack, onShow, onHide ...). The soft key bar, the command menu and the dialog box are drawn
 * and driven here, so every screen has them.
 */
public class CanvasScreen implements CommandListener {
	static {
		MultiME.classLoaded("CanvasScreen");
	}

	/** The screen host; its current screen is currentScreen. */
	public static ScreenHost instance;

	/** Canvas size, written by ScreenHost.paint. */
	public static int screenWidth, screenHeight;

	/** Key codes of the left and right soft keys. */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static Command backCommand;

	public static Command optionsCommand;

	static {
		backCommand = new Command(Strings.lookup("Back"), Command.BACK, 100);
		optionsCommand = new Command(Strings.lookup("Options"), Command.SCREEN, 0);
	}

	/** The open dialog box, drawn by ScreenHost over the screen; null when none. */
	public Dialog dialog;

	/** Switching between a zooming and a non-zooming screen animates as a zoom. */
	public boolean zoomTransition;

	public Font font = UiAssets.baseFont;

	public int lineHeight = UiAssets.baseFont.getHeight();

	/** Set when the user cancels a progress box. */
	public boolean cancelled;

	public boolean busy;

	/** The commands go straight onto the soft keys instead of an Options menu. */
	public boolean directSoftKeys;

	/** The screen that was current when this one was shown; close() returns to it. */
	public CanvasScreen previous;

	/** The open command menu, or null. */
	private Vector menu;

	private int menuIndex;

	private Command leftCommand, rightCommand;

	/** Paints background and screen; ScreenHost calls it, also for the screen in a transition. */
	public final void draw(Graphics g) {
		g.setColor(getBackgroundColor());
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		paint(g);
	}

	/** The screen's content. */
	public void paint(Graphics g) {
	}

	/** The background colour draw fills with. */
	public int getBackgroundColor() {
		return ThemeColors.backgroundColor;
	}

	/** Soft key bar and command menu, drawn on top of the screen. */
	public void drawOverlay(Graphics g) {
		updateSoftKeys();
		int barHeight = getSoftKeyHeight();
		if (barHeight > 0) {
			int top = screenHeight - barHeight;
			GradientCache.drawGradient(g, 0, top, screenWidth, barHeight, ThemeColors.menuGradient[0],
					ThemeColors.menuGradient[1], true);
			g.setFont(UiAssets.baseFont);
			int textY = top + (barHeight - UiAssets.fontHeight) / 2 + UiAssets.baselineOffset;
			g.setColor(ThemeColors.menuBottomTextColor);
			if (leftCommand != null) {
				g.drawString(getLabel(leftCommand), 2, textY, Graphics.LEFT | Graphics.TOP);
			}
			if (rightCommand != null) {
				g.drawString(getLabel(rightCommand), screenWidth - 2, textY, Graphics.RIGHT | Graphics.TOP);
			}
			String center = menu == null && isCenterKeyFree() && hasSoftKeys() ? getCenterLabel() : null;
			if (center != null) {
				g.drawString(center, screenWidth / 2, textY, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (menu != null) {
			drawMenu(g);
		}
	}

	private void drawMenu(Graphics g) {
		int rowHeight = UiAssets.fontHeight + 4;
		int menuWidth = 0;
		for (int i = 0; i < menu.size(); i++) {
			menuWidth = Math.max(menuWidth, UiAssets.baseFont.stringWidth(getLabel((Command) menu.elementAt(i))));
		}
		menuWidth = Math.min(screenWidth - 4, menuWidth + 12);
		int menuHeight = rowHeight * menu.size() + 2;
		int top = screenHeight - getSoftKeyHeight() - menuHeight;
		g.setColor(ThemeColors.groupBgColor);
		g.fillRect(1, top, menuWidth, menuHeight);
		g.setColor(ThemeColors.brandColor);
		g.drawRect(1, top, menuWidth, menuHeight);
		for (int i = 0; i < menu.size(); i++) {
			int rowY = top + 1 + i * rowHeight;
			if (i == menuIndex) {
				g.setColor(ThemeColors.selectBrandColor);
				g.fillRect(2, rowY, menuWidth - 1, rowHeight);
			}
			g.setColor(i == menuIndex ? 0xFFFFFF : ThemeColors.menuTextColor);
			g.drawString(getLabel((Command) menu.elementAt(i)), 6, rowY + 2 + UiAssets.baselineOffset,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	/** The text shown for a command: a MenuCommand's label, else the command's own. */
	public static String getLabel(Command c) {
		if (c instanceof MenuCommand && ((MenuCommand) c).label != null) {
			return ((MenuCommand) c).label;
		}
		return c.getLabel();
	}

	/** Height of the soft key bar; 0 when the screen shows none. */
	public int getSoftKeyHeight() {
		updateSoftKeys();
		return leftCommand == null && rightCommand == null && (getCenterLabel() == null || !isCenterKeyFree() || !hasSoftKeys()) ? 0
				: UiAssets.fontHeight + 4;
	}

	/**
	 * Back commands go on the right soft key (the plain Back when the screen has none and returns to a
	 * form); one other command goes on the left one, several open the Options menu.
	 */
	private void updateSoftKeys() {
		if (!hasSoftKeys()) {
			leftCommand = rightCommand = null;
			return;
		}
		Vector commands = getCommands();
		Command back = null;
		Vector others = new Vector();
		for (int i = 0; commands != null && i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (back == null && (c.getCommandType() == Command.BACK || c.getCommandType() == Command.EXIT)) {
				back = c;
			} else {
				others.addElement(c);
			}
		}
		if (back == null && previous instanceof BaseForm && previous != this) {
			back = backCommand;
		}
		if (directSoftKeys && others.size() > 1 && back == null) {
			back = (Command) others.elementAt(1);
			others.removeElementAt(1);
		}
		leftCommand = others.isEmpty() ? null : others.size() == 1 || directSoftKeys
				? (Command) others.elementAt(0) : optionsCommand;
		rightCommand = back;
	}

	/** The commands of this screen, for the soft keys and the Options menu. */
	public Vector getCommands() {
		return new Vector();
	}

	/** Adds c to the command list v, once. */
	public final void addCommand(Vector v, Command c) {
		if (c != null && !v.contains(c)) {
			v.addElement(c);
		}
	}

	/** A command chosen by soft key, menu, button or dialog. */
	public void commandAction(Command c, Displayable d) {
		if (MultiME.previewCommandAction(this, c, d)) {
			return;
		}
		if (!handleCommand(c) && (c == backCommand || c.getCommandType() == Command.BACK)) {
			handleBack();
		}
	}

	/** Hook: returns true when the screen handled the command. */
	public boolean handleCommand(Command c) {
		return false;
	}

	/** Hook: the Back command; returns to the previous screen. */
	public void handleBack() {
		close();
	}

	/** Label shown in the middle of the soft key bar, for the key onCenterKey handles. */
	public String getCenterLabel() {
		return null;
	}

	/** False while FIRE goes to something else (a form's focused item). */
	boolean isCenterKeyFree() {
		return true;
	}

	/**
	 * Whether the screen shows the soft key bar. Forms do; a plain screen (splash, idle) takes every
	 * key in handleKey itself.
	 */
	public boolean hasSoftKeys() {
		return false;
	}

	/** Hook: FIRE with no focused item; true when handled. */
	public boolean onCenterKey() {
		return false;
	}

	/** The commands go straight onto the soft keys. */
	public final void useSoftKeys() {
		directSoftKeys = true;
	}

	private void openMenu() {
		updateSoftKeys();
		Vector v = getCommands();
		menu = new Vector();
		for (int i = 0; v != null && i < v.size(); i++) {
			if (v.elementAt(i) != rightCommand) {
				menu.addElement(v.elementAt(i));
			}
		}
		menuIndex = 0;
		if (menu.isEmpty()) {
			menu = null;
		}
		repaint();
	}

	private void runCommand(Command c) {
		menu = null;
		repaint();
		if (c == optionsCommand) {
			openMenu();
		} else if (c != null) {
			commandAction(c, instance);
		}
	}

	/** Entry point for keys from ScreenHost: dialog, menu and soft keys first, then handleKey. */
	public final void onKeyPressed(int keyCode) {
		int action = mapKey(keyCode);
		Dialog d = dialog;
		if (d != null) {
			d.handleKey(keyCode, action);
			return;
		}
		if (menu != null) {
			if (action == Canvas.UP) {
				menuIndex = (menuIndex + menu.size() - 1) % menu.size();
			} else if (action == Canvas.DOWN) {
				menuIndex = (menuIndex + 1) % menu.size();
			} else if (keyCode == SOFT_LEFT || action == Canvas.FIRE) {
				runCommand((Command) menu.elementAt(menuIndex));
				return;
			} else if (keyCode == SOFT_RIGHT) {
				menu = null;
			}
			repaint();
			return;
		}
		if ((keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) && hasSoftKeys()) {
			updateSoftKeys();
			runCommand(keyCode == SOFT_LEFT ? leftCommand : rightCommand);
			return;
		}
		handleKey(keyCode);
	}

	/** Hook: a key the dialog, menu and soft keys did not take; true when handled. */
	public boolean handleKey(int keyCode) {
		return false;
	}

	/** The game action of a key (Canvas.UP, FIRE ...), 0 for none. */
	public int mapKey(int keyCode) {
		return instance == null || keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT ? 0 : instance.getGameAction(keyCode);
	}

	/**
	 * Pointer hooks. The base takes taps on the dialog, the menu and the soft key bar; a screen
	 * overriding these calls super first and goes on only when isChromeTap was false.
	 */
	public void onPointerPressed(int x, int y) {
		chromeTap = false;
		if (dialog != null) {
			chromeTap = true;
			dialog.handlePointer(x, y);
			return;
		}
		if (menu != null) {
			chromeTap = true;
			int rowHeight = UiAssets.fontHeight + 4;
			int top = screenHeight - getSoftKeyHeight() - rowHeight * menu.size() - 2;
			int row = (y - top - 1) / rowHeight;
			if (y >= top && row >= 0 && row < menu.size()) {
				runCommand((Command) menu.elementAt(row));
			} else {
				menu = null;
				repaint();
			}
			return;
		}
		int barHeight = getSoftKeyHeight();
		if (barHeight > 0 && y >= screenHeight - barHeight) {
			chromeTap = true;
			if (x < screenWidth / 3) {
				runCommand(leftCommand);
			} else if (x >= screenWidth * 2 / 3) {
				runCommand(rightCommand);
			} else {
				onCenterKey();
			}
		}
	}

	/** True when the last press went to the dialog, menu or soft key bar. */
	public boolean chromeTap;

	public void onPointerReleased(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

	/** Hooks: the screen became current, stopped being current, the canvas changed size. */
	public void onShow() {
	}

	public void onHide() {
	}

	public void onSizeChanged() {
	}

	/** The touch controls are drawn over this screen. */
	public boolean usesTouchOverlay() {
		return false;
	}

	/** Search hooks used by ScreenHost and SearchField (KEY_NUM0 opens the search bar). */
	public boolean opensSearch() {
		return false;
	}

	public boolean isSearchable() {
		return false;
	}

	/** The current search text, shown when the search bar opens. */
	public String getSearchText() {
		return null;
	}

	public void applySearch(String query) {
	}

	/** Number of items the search matches, -1 when none is counted. */
	public int getMatchCount() {
		return -1;
	}

	public boolean isBusy() {
		return busy;
	}

	/** Makes this the current screen; the screen shown before it is where close() returns. */
	public void show() {
		if (instance == null) {
			return;
		}
		CanvasScreen current = instance.currentScreen;
		if (current == this) {
			return;
		}
		if (current != null && !returning) {
			previous = current;
		}
		instance.switchScreen(this, returning || current == null ? 2 : 1);
		// Shown while another displayable (the text editor) is current: the canvas comes back.
		if (!instance.isDisplayed()) {
			Main.MORANGE.prepare();
		}
	}

	private static boolean returning;

	/** Returns to the previous screen, if any. */
	public void close() {
		CanvasScreen back = previous;
		if (back == null || instance == null || instance.currentScreen != this) {
			return;
		}
		returning = true;
		try {
			back.show();
		} finally {
			returning = false;
		}
	}

	public boolean isVisible() {
		return instance != null && instance.currentScreen == this && instance.isDisplayed();
	}

	/** Asks the host to repaint when this screen is the one shown. */
	public void repaint() {
		if (instance != null && instance.getActiveScreen() == this) {
			instance.requestRepaint();
		}
	}

	/** Hands a URL to the phone (browser, dialler ...). */
	public void openNative(String url) throws ConnectionNotFoundException {
		Browser.instance.platformRequest(url);
	}

	/** Message box with OK; style 1 is the plain information box. */
	public void showMessage(String text) {
		showMessage(text, 1);
	}

	public void showMessage(String text, int style) {
		Vector options = new Vector();
		options.addElement(new MenuCommand(1, Strings.lookup("OK"), Command.SCREEN, 0, null));
		showDialog(new Dialog(this, text, style, options));
	}

	/** Yes/No box; the answer comes to commandAction as MenuCommand kind 2 (yes) or 3 (no). */
	public void showConfirm(String text, int style) {
		showConfirm(text, style, null);
	}

	public void showConfirm(String text, int style, Object payload) {
		Vector options = new Vector();
		options.addElement(new MenuCommand(2, Strings.lookup("Yes"), Command.SCREEN, 0, payload));
		options.addElement(new MenuCommand(3, Strings.lookup("No"), Command.SCREEN, 1, payload));
		showDialog(new Dialog(this, text, style, options));
	}

	/** Box with the given MenuCommands to choose from. */
	public void showMenu(String text, Object icon, Vector commands, int style) {
		showDialog(new Dialog(this, text, style, commands));
	}

	/** Progress box; Cancel comes to commandAction as MenuCommand kind 4 and sets cancelled. */
	public void showProgress(String text) {
		cancelled = false;
		if (dialog != null && dialog.style == Dialog.PROGRESS) {
			dialog.setText(text);
			return;
		}
		Vector options = new Vector();
		options.addElement(new MenuCommand(4, Strings.lookup("Cancel"), Command.CANCEL, 0, null));
		showDialog(new Dialog(this, text, Dialog.PROGRESS, options));
	}

	public void hideProgress() {
		if (dialog != null && dialog.style == Dialog.PROGRESS) {
			dialog = null;
			repaint();
		}
	}

	private void showDialog(Dialog d) {
		menu = null;
		dialog = d;
		repaint();
	}

	/** The open prompt: a box whose answers go to its own listener. */
	public Dialog prompt;

	/** A box with the given commands whose answer goes to listener, not to this screen. */
	public void showPrompt(String text, CommandListener listener, Vector commands, int style) {
		prompt = new Dialog(this, text, style, commands);
		prompt.listener = listener;
		showDialog(prompt);
	}

	public void closePrompt() {
		if (dialog != null && dialog == prompt) {
			dialog = null;
			repaint();
		}
		prompt = null;
	}

	/** Called by the dialog when the user picks one of its commands. */
	final void answerDialog(Dialog d, Command c) {
		if (dialog == d) {
			dialog = null;
		}
		if (c instanceof MenuCommand && ((MenuCommand) c).kind == 4) {
			cancelled = true;
		}
		repaint();
		(d.listener != null ? d.listener : this).commandAction(c, instance);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CanvasScreen");
		backCommand = new Command(Strings.lookup("Back"), Command.BACK, 100);
		optionsCommand = new Command(Strings.lookup("Options"), Command.SCREEN, 0);
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
		returning = false;
	}
}
