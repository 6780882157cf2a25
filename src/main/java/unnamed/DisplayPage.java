package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The page a browser window shows. A page is read from its stream: bytes title, then items to
 * the end, each an item type byte and the item's fields (DataIO.readInto). Links the URL-scheme
 * registry does not take are loaded into the window; a link of data type "submit" sends the
 * page's form (each item's save) to its URL.
 */
public final class DisplayPage extends BaseForm implements Displayable2 {
	static {
		MultiME.classLoaded("DisplayPage");
	}

	/** The URL of the page shown. */
	public String currentUrl;

	/** The window that loads this page's links. */
	public BrowserWindow window;

	/** Commands set from outside (BrowserWindow.populate), chosen ones go to commandHandler. */
	public Vector menuCommands;

	public CommandListener commandHandler;

	/** A root page has no way back (the home page). */
	public boolean root;

	/** The title stays the one set from outside; page titles do not replace it. */
	public boolean fixedTitle;

	private boolean redraw = true;

	/** Takes url as the page shown and loads it in its window. */
	public final void load(String url) {
		setUrl(url);
		if (window != null) {
			window.navigate(url, null, this, null, false);
		}
	}

	public final void setUrl(String url) {
		currentUrl = url;
	}

	public final void setCommandHandler(CommandListener handler) {
		commandHandler = handler;
	}

	/** Replaces the items with the page in data. */
	public final void read(byte[] data) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		String pageTitle = StringUtil.fromBytes(DataIO.readBytes(in));
		Vector page = new Vector();
		while (in.available() > 0) {
			page.addElement(readItem(in.read(), in));
		}
		synchronized (items) {
			clear();
			for (int i = 0; i < page.size(); i++) {
				items.addElement(page.elementAt(i));
			}
		}
		if (!fixedTitle) {
			setTitle(pageTitle);
		}
		refreshView();
	}

	private BaseItem readItem(int type, InputStream in) throws IOException {
		switch (type) {
		case 1:
			return new TextBlock(this, in);
		case 2:
			return new TextItem(this, in);
		case 3:
			return new CheckBox(this, in);
		case 4:
			return new CollapsibleBlock(this, in);
		case 5:
			return new FixedWidthItem(this, in);
		case 6:
			return new ValueItem(this, in);
		case 7:
			return new ChoiceItem(this, in);
		case 8:
			return new BufferedFileData(this, in);
		case 9:
			return new EntryItem(this, in);
		case 10:
			// an image: its bytes in the fields of a file data item
			return new ImageItem(this, ImageLoader.createImage(new BufferedFileData(this, in).data));
		}
		throw new IOException("Item type " + type);
	}

	/** The page's form: the name and value of each item that has either (BaseItem.save). */
	public final byte[] getFormData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				BaseItem item = (BaseItem) items.elementAt(i);
				if (!StringUtil.isEmpty(item.getName()) || !StringUtil.isEmpty(item.getValue())) {
					item.save(out);
				}
			}
		}
		return out.toByteArray();
	}

	/** Links go to the URL-scheme registry first, then to this page's window. */
	public void openLink(String url) {
		if (!dispatchUrl(url) && window != null && !StringUtil.isEmpty(url)) {
			window.openUrl(currentUrl, url, 1, null);
		}
	}

	public boolean onItemActivated(BaseItem item) {
		if (item instanceof TextBlock && "submit".equals(item.getDataType()) && window != null) {
			try {
				window.navigate(((TextBlock) item).url, currentUrl, this, getFormData(), true);
			} catch (IOException e) {
			}
			return true;
		}
		return false;
	}

	/** Adds entry unless the page holds it already; true when added. */
	public final boolean addItem(HomeEntry entry) {
		if (items.contains(entry)) {
			return false;
		}
		((BaseItem) entry).form = this;
		addItem((BaseItem) entry);
		return true;
	}

	/** Puts entry in old's place. */
	public final void replaceItem(EntryItem old, EntryItem entry) {
		synchronized (items) {
			int index = items.indexOf(old);
			entry.form = this;
			if (index < 0) {
				items.addElement(entry);
			} else {
				items.setElementAt(entry, index);
			}
		}
		if (getFocusedItem() == old) {
			clearFocus();
		}
		refreshView();
	}

	/** The items are about to change: the page no longer shows what was loaded (busy ends). */
	public final void clearBusy() {
		busy = false;
	}

	/** Off: changes to the items are not painted until it is set on again. */
	public final void setRedraw(boolean redraw) {
		this.redraw = redraw;
		if (redraw) {
			refreshView();
		}
	}

	public void repaint() {
		if (redraw) {
			super.repaint();
		}
	}

	public void show() {
		super.show();
		if (root) {
			previous = null;
		}
	}

	public void addCommands(Vector v) {
		for (int i = 0; menuCommands != null && i < menuCommands.size(); i++) {
			addCommand(v, (Command) menuCommands.elementAt(i));
		}
	}

	public boolean handleCommand(Command c) {
		if (commandHandler == null || c == backCommand) {
			return false;
		}
		commandHandler.commandAction(c, instance);
		return true;
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (busy && items.isEmpty()) {
			g.setColor(ThemeColors.textColor);
			g.drawString(Strings.lookup("Loading..."), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("DisplayPage");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
