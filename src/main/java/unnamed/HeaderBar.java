package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The header bar forms draw their title in, with the status indicators (HeaderIndicators) registered
 * here shown at its right end.
 */
public final class HeaderBar {
	static {
		MultiME.classLoaded("HeaderBar");
	}

	private static Vector indicators = new Vector();

	public static int getHeaderHeight() {
		return UiAssets.boldFont.getHeight() + 4;
	}

	public static void register(HeaderIndicator indicator) {
		if (!indicators.contains(indicator)) {
			indicators.addElement(indicator);
		}
	}

	/** Draws the active indicators leftwards from right, centred in a header of height. */
	public static void paint(Graphics g, int right, int height) {
		for (int i = 0; i < indicators.size(); i++) {
			HeaderIndicator r = (HeaderIndicator) indicators.elementAt(i);
			Image image;
			if (r.isActive() && (image = r.getImage()) != null) {
				right -= image.getWidth();
				g.drawImage(image, right, (height - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				right -= 2;
			}
		}
	}

	/** A key for the header; it takes none. */
	public static boolean handleKey(int keyCode) {
		return false;
	}

	/** A tap on an active indicator in a form's header opens it (HeaderIndicator.reset). */
	public static boolean handlePointer(int x, int y) {
		if (y >= getHeaderHeight() || !(CanvasScreen.instance.currentScreen instanceof BaseForm)) {
			return false;
		}
		int right = CanvasScreen.screenWidth - 2;
		for (int i = 0; i < indicators.size(); i++) {
			HeaderIndicator r = (HeaderIndicator) indicators.elementAt(i);
			Image image;
			if (r.isActive() && (image = r.getImage()) != null) {
				right -= image.getWidth();
				if (x >= right) {
					r.reset();
					return true;
				}
				right -= 2;
			}
		}
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("HeaderBar");
		indicators = new Vector();
	}

	public static void staticSuperCleaningRoutine() {
		indicators = null;
	}
}
