/*
 * Lists each open browser window as a row showing its title, or Loading... while it has none, and
 * its URL, and keeps the BrowserWindow as the row's data. Activating a row brings that window to
 * the front. Close window is offered only while a row has focus; it closes that row's window
 * through BrowserManager and rebuilds the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * The open browser windows: FIRE switches to one, Close window closes the one focused.
 */
public final class WindowList extends BaseForm {
	static {
		MultiME.classLoaded("WindowList");
	}

	private static Command closeCommand = new Command(Strings.lookup("Close window"), Command.SCREEN, 1);

	private Vector browsers;

	public WindowList(Vector browsers) {
		super(Strings.lookup("Windows"), WebIcons.loadImage(WebIcons.newTabIcon), false);
		this.browsers = browsers;
		build();
	}

	private void build() {
		clear();
		// The vector is locked for the whole walk so that its size and elements agree while the
		// rows are made.
		synchronized (browsers) {
			for (int i = 0; i < browsers.size(); i++) {
				BrowserWindow b = (BrowserWindow) browsers.elementAt(i);
				String title = StringUtil.orDefault(b.form.getTitle(), Strings.lookup("Loading..."));
				ActionItem row = new ActionItem(this, title, b.form.currentUrl, null, 2,
						WebIcons.loadImage(WebIcons.webIcon), null);
				row.setData(b);
				addItem(row);
			}
		}
	}

	public boolean onItemActivated(BaseItem item) {
		((BrowserWindow) item.getData()).bringToFront();
		return true;
	}

	public void addCommands(Vector v) {
		if (getFocusedItem() != null) {
			addCommand(v, closeCommand);
		}
	}

	public boolean handleCommand(Command c) {
		if (c == closeCommand && getFocusedItem() != null) {
			BrowserManager.getInstance().closeBrowser((BrowserWindow) getFocusedItem().getData());
			// Rebuilt after the close so the closed window's row leaves the list.
			build();
			return true;
		}
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("WindowList");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
