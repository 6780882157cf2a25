package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * On-screen direction pad over screens that ask for it (CanvasScreen.usesTouchOverlay): a tap on an
 * arrow or the centre acts as that key.
 */
public final class TouchOverlay {
	static {
		MultiME.classLoaded("TouchOverlay");
	}

	private static final int CELL = 24;

	/** Game actions of the pad's cells, row by row; 0 is no key. */
	private static final int[] ACTIONS = {0, Canvas.UP, 0, Canvas.LEFT, Canvas.FIRE, Canvas.RIGHT, 0, Canvas.DOWN, 0};

	/** 1 while a pad cell is held, else 0. */
	private static int state;

	private ScreenHost host;

	public TouchOverlay(ScreenHost host) {
		this.host = host;
	}

	public static int getState() {
		return state;
	}

	private int padLeft() {
		return CanvasScreen.screenWidth - 3 * CELL - 4;
	}

	private int padTop() {
		return CanvasScreen.screenHeight - 3 * CELL - UiAssets.fontHeight - 8;
	}

	public void draw(Graphics g) {
		for (int i = 0; i < ACTIONS.length; i++) {
			if (ACTIONS[i] != 0) {
				int cx = padLeft() + (i % 3) * CELL, cy = padTop() + (i / 3) * CELL;
				g.setColor(ThemeColors.groupBorderColor);
				g.fillRect(cx + 1, cy + 1, CELL - 2, CELL - 2);
				g.setColor(ThemeColors.brandColor);
				g.drawRect(cx + 1, cy + 1, CELL - 2, CELL - 2);
			}
		}
	}

	private int actionAt(int x, int y) {
		int col = (x - padLeft()) / CELL, row = (y - padTop()) / CELL;
		if (x < padLeft() || y < padTop() || col > 2 || row > 2) {
			return 0;
		}
		return ACTIONS[row * 3 + col];
	}

	public boolean handlePointerPressed(int x, int y) {
		CanvasScreen screen = host.currentScreen;
		int action;
		if (screen == null || !screen.usesTouchOverlay() || (action = actionAt(x, y)) == 0) {
			return false;
		}
		state = 1;
		host.dispatchKey(host.getKeyCode(action));
		return true;
	}

	public boolean handlePointerReleased(int x, int y) {
		boolean held = state != 0;
		state = 0;
		return held;
	}

	public boolean handlePointerDragged(int x, int y) {
		return state != 0;
	}

	/** Keys are not the pad's: they go on to the screen. */
	public boolean handleKey(int keyCode, int gameAction, String keyName) {
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("TouchOverlay");
	}

	public static void staticSuperCleaningRoutine() {
		state = 0;
	}
}
