/*
 * Shows a centred logo, up to four text lines taken from the application properties About0 to
 * About3, an optional status line at the bottom and a scrolling loading strip, all on the splash
 * background colour. The constructor stores itself as the shared instance, shows itself, adds the
 * "general" settings link and registers for "native" URLs, so handleUrl and openNative route those
 * names to this screen, a settings link, a text resource or the superclass. Once the application
 * reports started, a key, a tap or Back calls refresh, which closes the screen. setLoading(false)
 * loads the strip image and schedules a RefreshTask every 180 ms; setLoading(true) cancels it and
 * clears the image.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class AboutScreen extends CanvasScreen implements CommandListener, Service, UrlHandler, Readiness {
	
	/**
	 * Set by the constructor itself, so getInstance returns the new object; the cleaning routine
	 * sets it back to null.
	 */
	public static AboutScreen instance;
	
	private Command backCommand;
	private String statusText;
	/**
	 * Null means paint draws no strip; setLoading sets it and clears it.
	 */
	private static Image loadingImage;
	private RefreshTask loadingTask;
	/**
	 * Horizontal shift of the strip image; each paint advances it by one thirteenth of the image
	 * width and wraps it at the full width.
	 */
	private int loadingOffset;
	
	static {
		MultiME.classLoaded("AboutScreen");
	}
	
	/**
	 * Four entries, each an empty string unless the matching property About0 to About3 is
	 * non-empty; an empty property keeps the empty default.
	 */
	private static String[] aboutLines = new String[] {"", "", "", ""};
	
	/**
	 * Starts as the same array as aboutLines; refresh points it at aboutLines again, which matters
	 * after the static routines replace or null that array.
	 */
	private String[] visibleLines = aboutLines;
	
	static {
		for (int i = 0; i < aboutLines.length; i++) {
			String s = null;
			if (!StringUtil.isEmpty(s = MORANGE.instance.getAppProperty("About"+i))) aboutLines[i] = s;
		}
	}
	
	public AboutScreen() {
		super();
		
		instance = this;
		
		backCommand = new Command(Strings.lookup("Back"), Command.BACK, 1);
		show();
		
		SettingsScreen.getInstance().addLink("general", this, Strings.lookup("General Settings"));
		
		BaseForm.addUrlHandler("native", this);
	}
	
	/**
	 * Creates the screen on first call; the lock keeps two threads from both running the
	 * constructor.
	 */
	public static synchronized AboutScreen getInstance() {
		if (instance == null) new AboutScreen();
		return instance;
	}
	
	public final boolean isReady() { return isVisible(); }
	
	public final void setStatus(String arg0) {
		statusText = arg0;
		repaint();
	}
	
	/**
	 * Returns true before start too, so every key press counts as handled whether or not the
	 * screen closes.
	 */
	public final boolean handleKey(int arg0) {
		if (MORANGE.instance.isStarted()) refresh();
		return true;
	}
	
	public final void onPointerPressed(int arg0, int arg1) {
		if (MORANGE.instance.isStarted()) refresh();
	}
	
	/** Shown as the about screen after start-up, a key or tap returns to the screen before it. */
	public final void refresh() {
		visibleLines = aboutLines;
		close();
		super.repaint();
	}
	
	public synchronized final void setLoading(boolean arg0) {
		if (arg0) {
			if (loadingTask != null) {
				// Any failure from cancel is ignored; the task reference is cleared either way.
				try { loadingTask.cancel(); } catch (Exception e) {}
				loadingTask = null;
			}
			loadingImage = null;
			loadingOffset = 0;
			
			ScreenHost.hideBusy(this);
		} else {
			try {
				loadingOffset = 0;
				loadingImage = MultiME.createImage("/misc/loading.png", "AboutScreen");
				loadingTask = new RefreshTask();
				MORANGE.instance.timer.schedule(loadingTask, 0, 180);
			} catch (Exception e) {
				// If the image can't be loaded or the task can't be scheduled, the host's busy
				// indicator is used instead of the strip.
				ScreenHost.showBusy(this);
			}
		}
	}
	
	public final boolean isAppStarted() {
		return MORANGE.instance.isStarted();
	}

	public final void paint(Graphics g) {
		int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		Image logo = getLoadingIcon();
		int x = (clipWidth - logo.getWidth()) / 2;
		int logoY;
		// Centres the logo and the four text lines as one block; compactLayout leaves the lines
		// out of the sum. With clipHeight 320, logo height 60 and lineHeight 20: (320 - 60 - 80) /
		// 2 = 90, and the text starts at 90 + 60 + 10 = 160.
		int y = logoY = (clipHeight - logo.getHeight() - (MORANGE.instance.compactLayout ? 0 : lineHeight * 4)) / 2;
		g.drawImage(logo, x, y, Graphics.LEFT | Graphics.TOP);
		
		g.setColor(ThemeColors.inputTextColor);
		g.setFont(font);
		
		y += logo.getHeight() + lineHeight / 2;
		                
		if (visibleLines != null) {
			for (int i = 0; i < visibleLines.length; i++) {
				String s;
				s = StringUtil.formatLine(visibleLines[i]);
				
				// Centres each formatted line by its own pixel width.
				g.drawString(s, (clipWidth - font.stringWidth(s)) / 2, y, Graphics.LEFT | Graphics.TOP);
				y += lineHeight;
			}
		}
		
		String status = null;
		if (!StringUtil.isEmpty(status = statusText)) {
			x = (clipWidth - font.stringWidth(status)) / 2;
			y = clipHeight - lineHeight;
			
			g.setColor(0xCCCCCC);
			// Anchor 0 is TOP | LEFT in MIDP, so the status sits on the last line of the clip.
			g.drawString(status, x, y, 0);
		}
		
		Image img;
		if ((img = loadingImage) != null) {
			int cx = g.getClipX(), cy = g.getClipY();
			int cw = g.getClipWidth(), ch = g.getClipHeight();
			
			int width = img.getWidth() / 13;
			x = (screenWidth - img.getWidth()) / 2 + 2;
			y = logoY + logo.getHeight() + lineHeight;
			
			// Clips to one image width and draws two copies side by side, so the strip wraps. With
			// an image 130 wide the step is 10 and the offset runs 0, 10, ..., 120, 0.
			g.setClip(x, y, Math.min(cw, img.getWidth()), img.getHeight());
			g.drawImage(img, x - img.getWidth() + loadingOffset, y, 0);
			g.drawImage(img, x + loadingOffset, y, 0);
			// Restores the caller's clip so later drawing isn't cut to the strip.
			g.setClip(cx, cy, cw, ch);
			loadingOffset = (loadingOffset + width) % img.getWidth();
		}
	}

	public final Vector getCommands() {
		Vector v = new Vector();
		addCommand(v, backCommand);
		return v;
	}

	public final void commandAction(Command arg0, Displayable arg1) {
		// MultiME gets the first look at each command; true means it already handled it.
		if (MultiME.previewCommandAction(this, arg0, arg1)) return;
		
		if (arg0 == backCommand) {
			refresh();
		} 
	}
	
	public final void sendRequest() {
		SysInfo gm = new SysInfo();
		byte[] msg = gm.build((byte) 3, null);
		MORANGE.instance.network.send(null, 18, 0, msg, null);
	}
	
	public final void onShow() {}
	
	public final void onMessage(String arg0) {}

	public final void onLogin() {}

	public final void onLogout() {}

	public final void onReset() {}

	public final void onPause() {}

	public final void onResume() {}
	
	public final void onHide() {}

	private static Image getLoadingIcon() {
		return UiAssets.loadImage(UiAssets.logoKey);
	}
	
	public final void open() {
		new Config().open();
	}
	
	/**
	 * Any "native:" URL counts as handled, even when openNative throws; that exception is
	 * swallowed.
	 */
	public final boolean handleUrl(String arg0) {
		if (!StringUtil.startsWith(arg0, "native:")) return false;

		try {
			openNative(arg0.substring("native:".length()));
		} catch (Exception e) {}
		
		return true;
	}
	
	/**
	 * The screens "native:" names: "about" is this screen with the version, a name of a settings
	 * link ("general", ...) opens that link, "/file.txt" shows the text resource; others go to the
	 * phone.
	 */
	public final void openNative(String name) throws ConnectionNotFoundException {
		if ("about".equals(name)) {
			// Puts the version in the status line before showing, so the bottom line is drawn on
			// the first paint.
			setStatus(Strings.lookup("Version") + ": " + Strings.displayVersion);
			show();
		} else if (SettingsScreen.getInstance().urlToItem.containsKey(name)) {
			SettingsScreen.getInstance().openLink(name);
		} else if (name.startsWith("/")) {
			// Titles the text screen with the part after the last '/': "/docs/help.txt" gives
			// "help.txt".
			new TextScreen(name.substring(name.lastIndexOf('/') + 1), null).loadFromResource(name);
		} else {
			super.openNative(name);
		}
	}
	
	public final int getBackgroundColor() {
		// A negative splash colour falls back to white.
		return (ThemeColors.splashBgColor >= 0 ? ThemeColors.splashBgColor : 0xFFFFFF);
	}
	
	/**
	 * Repeats the static initialiser's work: reports the class and rebuilds aboutLines from the
	 * properties; an existing screen keeps its old lines until refresh.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("AboutScreen");
		aboutLines = new String[] {"", "", "", ""};
		for (int i = 0; i < aboutLines.length; i++) {
			String s = null;
			if (!StringUtil.isEmpty(s = MORANGE.instance.getAppProperty("About"+i))) aboutLines[i] = s;
		}
	}
	
	/**
	 * Clears the static fields; after this, refresh makes visibleLines null and paint skips the
	 * text lines.
	 */
	public static void staticSuperCleaningRoutine() {
		instance = null;
		loadingImage = null;
		aboutLines = null;
	}
}
