package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Screen shown after the idle timeout while logged in (ScreenRepaintTask): the logo, the time and
 * the date. Any key or tap returns to the screen that was showing.
 */
public final class IdleScreen extends CanvasScreen {
	private static IdleScreen instance;

	static {
		MultiME.classLoaded("IdleScreen");
	}

	public static synchronized IdleScreen getInstance() {
		if (instance == null) instance = new IdleScreen();
		return instance;
	}

	/** True while this screen is the host's current screen. */
	public final boolean isActive() {
		return CanvasScreen.instance != null && CanvasScreen.instance.currentScreen == this;
	}

	public final void paint(Graphics g) {
		Image logo = UiAssets.loadImage(UiAssets.logoKey);
		long now = System.currentTimeMillis();
		String time = DateTimeUtil.formatTime(now), date = DateTimeUtil.formatDate(now, true);
		int y = (screenHeight - logo.getHeight() - UiAssets.largeBoldFont.getHeight() - UiAssets.fontHeight) / 2;
		g.drawImage(logo, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
		y += logo.getHeight();
		g.setColor(ThemeColors.textColor);
		g.setFont(UiAssets.largeBoldFont);
		g.drawString(time, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
		g.setFont(UiAssets.baseFont);
		g.drawString(date, screenWidth / 2, y + UiAssets.largeBoldFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
	}

	public final boolean handleKey(int keyCode) {
		close();
		return true;
	}

	public final void onPointerPressed(int x, int y) {
		close();
	}

	/** The clock is repainted every second while shown. */
	public final void onShow() {
		CanvasScreen.instance.adjustAutoRepaint(true);
	}

	public final void onHide() {
		CanvasScreen.instance.adjustAutoRepaint(false);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("IdleScreen");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
