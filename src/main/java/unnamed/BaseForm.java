package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Screen of items under a title bar: the items are laid out in rows, scrolled, focused with
 * UP/DOWN and activated with FIRE or a tap. Also holds the app's URL-scheme registry.
 */
public class BaseForm extends CanvasScreen {
	static {
		MultiME.classLoaded("BaseForm");
	}

	/** Guards repaintNeeded, which ScreenHost sets when the pointer goes up. */
	public static Object paintLock = new Object();

	public static boolean repaintNeeded;

	public static Command defaultCommand;

	/** Standard Save and Close (a BACK command) of the forms' menus. */
	public static Command saveCommand, closeCommand;

	/** scheme -> Vector of UrlHandler */
	private static Hashtable urlHandlers = new Hashtable();

	static {
		defaultCommand = new Command(Strings.lookup("OK"), Command.OK, 1);
		saveCommand = new Command(Strings.lookup("Save"), Command.SCREEN, 10);
		closeCommand = new Command(Strings.lookup("Close"), Command.BACK, 90);
	}

	public Vector items = new Vector();

	public String title;

	public Image titleImage;

	/** Pixels the content is scrolled up by. */
	public int scrollY;

	private BaseItem focused;

	/** Height of the laid out items. */
	private int contentHeight;

	private boolean layoutValid;

	private boolean active = true;

	/** Items hidden in closed CollapsibleBlock groups. */
	private Vector hidden = new Vector();

	private int dragY = -1;

	private static final int MARGIN = 2;

	public BaseForm() {
		this(null, null, false);
	}

	public BaseForm(String title, Image icon, boolean zoom) {
		this.title = title;
		this.titleImage = icon;
		this.zoomTransition = zoom;
	}

	// ---- URL schemes

	/** Registers handler for the URLs of scheme ("http", "native" ...). */
	public static void addUrlHandler(String scheme, UrlHandler handler) {
		synchronized (urlHandlers) {
			Vector v = (Vector) urlHandlers.get(scheme);
			if (v == null) {
				urlHandlers.put(scheme, v = new Vector());
			}
			if (!v.contains(handler)) {
				v.addElement(handler);
			}
		}
	}

	public static void removeUrlHandler(String scheme, UrlHandler handler) {
		synchronized (urlHandlers) {
			Vector v = (Vector) urlHandlers.get(scheme);
			if (v != null) {
				v.removeElement(handler);
			}
		}
	}

	/** Hands url to the handlers of its scheme until one takes it; false when none did. */
	public static boolean dispatchUrl(String url) {
		if (url == null || url.indexOf(':') < 0) {
			return false;
		}
		Vector v;
		synchronized (urlHandlers) {
			v = (Vector) urlHandlers.get(url.substring(0, url.indexOf(':')));
			v = v == null ? null : copy(v);
		}
		for (int i = 0; v != null && i < v.size(); i++) {
			if (((UrlHandler) v.elementAt(i)).handleUrl(url)) {
				return true;
			}
		}
		return false;
	}

	private static Vector copy(Vector v) {
		Vector c = new Vector();
		for (int i = 0; i < v.size(); i++) {
			c.addElement(v.elementAt(i));
		}
		return c;
	}

	/** Opens a link of this form through the URL-scheme registry. */
	public void openLink(String url) {
		dispatchUrl(url);
	}

	// ---- items

	public BaseItem addItem(BaseItem item) {
		synchronized (items) {
			items.addElement(item);
		}
		refreshView();
		return item;
	}

	public BaseItem insertItem(BaseItem item, int index) {
		synchronized (items) {
			items.insertElementAt(item, Math.max(0, Math.min(index, items.size())));
		}
		refreshView();
		return item;
	}

	public void removeItem(BaseItem item) {
		synchronized (items) {
			items.removeElement(item);
			if (focused == item) {
				focused = null;
			}
		}
		refreshView();
	}

	/** Removes every item. */
	public void clear() {
		synchronized (items) {
			items.removeAllElements();
			focused = null;
			scrollY = 0;
		}
		refreshView();
	}

	/** A text on a row of its own. */
	public BaseItem addLine(String text) {
		return addText(text, 3);
	}

	/** A text item with the given layout and style flags. */
	public BaseItem addText(String text, int flags) {
		return addItem(new TextBlock(this, text, flags));
	}

	/** A text item with the given flags, text colour and background colour (-1: the default). */
	public TextBlock addText(String text, int flags, int color, int bgColor) {
		TextBlock link = new TextBlock(this, text, flags, color, bgColor);
		addItem(link);
		return link;
	}

	/** The part start..end of text (-1, -1 for all) in colour color; ChatScreen shows smileys in it. */
	public TextBlock appendText(String text, int start, int end, int flags, int color, int layout) {
		TextBlock link = new TextBlock(this, text, start, end, flags, color, layout, null, false);
		addItem(link);
		return link;
	}

	/** appendText of all of text; the row ends after it. */
	public TextBlock appendLine(String text, int flags, int color, int layout) {
		TextBlock link = appendText(text, -1, -1, flags, color, layout);
		synchronized (items) {
			if (!items.isEmpty()) {
				((BaseItem) items.lastElement()).flags |= 2;
			}
		}
		return link;
	}

	/** Batches changes: the form is laid out again when updating is switched back on. */
	public void setUpdating(boolean updating) {
		if (updating) {
			refreshView();
		}
	}

	/** A thin line across the form. */
	public void addSeparator() {
		addItem(new SeparatorItem(this, 5));
	}

	public BaseItem getFocusedItem() {
		return focused;
	}

	boolean isCenterKeyFree() {
		return focused == null;
	}

	public boolean hasSoftKeys() {
		return true;
	}

	public void clearFocus() {
		focused = null;
	}

	/** Focuses item and scrolls it into view. */
	public void showItem(BaseItem item) {
		if (items.contains(item)) {
			focused = item;
			prepare();
			scrollToFocus();
			repaint();
		}
	}

	// ---- state

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/** Hook: an item's value changed (text typed, box checked ...). */
	public void onFieldChanged(BaseItem item) {
	}

	/** Hook: FIRE or a tap on item; false lets the item act itself (BaseItem.activate). */
	public boolean onItemActivated(BaseItem item) {
		return false;
	}

	/** Hook: the form's own commands, added to v with addCommand. */
	public void addCommands(Vector v) {
	}

	public Vector getCommands() {
		Vector v = new Vector();
		addCommands(v);
		return v;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	public void setTitleImage(Image image) {
		this.titleImage = image;
		repaint();
	}

	// ---- layout and painting

	/** Lays the items out again (on the next paint) and repaints. */
	public void refreshView() {
		layoutValid = false;
		repaint();
	}

	public void onSizeChanged() {
		refreshView();
	}

	/** Called by ScreenHost when the form becomes current: lays out and focuses the first item. */
	public void prepare() {
		if (!layoutValid && screenWidth > 0) {
			layoutItems();
		}
		if (focused == null || !items.contains(focused)) {
			focused = null;
			for (int i = 0; i < items.size(); i++) {
				BaseItem item = (BaseItem) items.elementAt(i);
				if (canFocus(item)) {
					focused = item;
					break;
				}
			}
		}
	}

	/** Zoom transition hooks, called by ScreenHost before a zooming form comes in or goes. */
	public void beforeZoomIn() {
	}

	public void beforeZoomOut() {
	}

	public int getContentWidth() {
		return screenWidth - 2 * MARGIN - 3;
	}

	private int getViewTop() {
		return HeaderBar.getHeaderHeight();
	}

	private int getViewHeight() {
		return screenHeight - getViewTop() - getSoftKeyHeight();
	}

	/** Hook: an item the form's search leaves out of view. */
	public boolean isFilteredOut(BaseItem item) {
		return false;
	}

	private void layoutItems() {
		synchronized (items) {
			int[] coords = new int[3];
			short maxWidth = (short) getContentWidth();
			int x = 0, y = 0, rowBottom = 0;
			hidden.removeAllElements();
			CollapsibleBlock closed = null;
			for (int i = 0; i < items.size(); i++) {
				BaseItem item = (BaseItem) items.elementAt(i);
				if (closed != null) {
					if (!(item instanceof CollapsibleBlock) || ((CollapsibleBlock) item).type != 2) {
						hidden.addElement(item);
						continue;
					}
					closed = null;
				}
				if (isFilteredOut(item)) {
					hidden.addElement(item);
					continue;
				}
				if ((item.flags & 1) != 0 && x > 0) {
					x = 0;
					y = rowBottom;
				}
				item.layout(font, (short) x, y, (short) 0, rowBottom, maxWidth, coords);
				x = coords[0];
				y = coords[1];
				rowBottom = Math.max(coords[2], y);
				if ((item.flags & 2) != 0) {
					x = 0;
					y = rowBottom;
				}
				if (item instanceof CollapsibleBlock) {
					CollapsibleBlock block = (CollapsibleBlock) item;
					if (block.type == 1 && block.isCollapsible() && !block.isIconVisible()) {
						closed = block;
					}
				}
			}
			contentHeight = rowBottom;
			// An open group's box reaches down to its end block.
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i) instanceof CollapsibleBlock) {
					CollapsibleBlock block = (CollapsibleBlock) items.elementAt(i);
					if (block.type == 1) {
						block.height = contentHeight - block.y;
						for (int j = i + 1; j < items.size(); j++) {
							Object next = items.elementAt(j);
							if (next instanceof CollapsibleBlock && ((CollapsibleBlock) next).type == 2) {
								block.height = ((CollapsibleBlock) next).y - block.y;
								break;
							}
						}
					}
				}
			}
			layoutValid = true;
		}
	}

	public void paint(Graphics g) {
		if (!layoutValid) {
			layoutItems();
			prepare();
		}
		int top = getViewTop();
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(0, top, screenWidth, getViewHeight());
		paintContent(g);
		g.setClip(clipX, clipY, clipW, clipH);
		paintTitle(g);
		int viewHeight = getViewHeight();
		if (contentHeight > viewHeight && contentHeight > 0) {
			int barHeight = Math.max(8, viewHeight * viewHeight / contentHeight);
			int barY = top + (viewHeight - barHeight) * scrollY / Math.max(1, contentHeight - viewHeight);
			g.setColor(ThemeColors.brandColor);
			g.fillRect(screenWidth - 3, barY, 2, barHeight);
		}
	}

	private void paintTitle(Graphics g) {
		int height = getViewTop();
		g.setColor(ThemeColors.titleBgColor);
		g.fillRect(0, 0, screenWidth, height);
		int x = MARGIN;
		if (titleImage != null) {
			g.drawImage(titleImage, x, (height - titleImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			x += titleImage.getWidth() + 2;
		}
		String text = getTitle();
		if (!StringUtil.isEmpty(text)) {
			g.setFont(UiAssets.boldFont);
			g.setColor(ThemeColors.titleTextColor);
			g.drawString(text, x, (height - UiAssets.boldFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}
		HeaderBar.paint(g, screenWidth - MARGIN, height);
		g.setFont(font);
	}

	/** Paints the items in view. */
	public void paintContent(Graphics g) {
		int originY = getViewTop() - scrollY;
		int viewBottom = scrollY + getViewHeight();
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				BaseItem item = (BaseItem) items.elementAt(i);
				if (hidden.contains(item)) {
					continue;
				}
				int itemHeight = item instanceof CollapsibleBlock ? ((CollapsibleBlock) item).height
						: item.getContentHeight();
				if (item.y > viewBottom || item.y + Math.max(itemHeight, lineHeight) < scrollY) {
					continue;
				}
				g.setFont(font);
				item.paint(g, MARGIN, originY, getContentWidth(), item.y, item == focused);
			}
		}
	}

	// ---- keys and pointer

	/**
	 * UP/DOWN move the focus (or scroll), FIRE activates the focused item or presses the center
	 * key, and printable keys and backspace edit a focused text field.
	 */
	public boolean handleKey(int keyCode) {
		BaseItem item = focused;
		if (item instanceof TextListener && canFocus(item)) {
			String value = item.getValue();
			if (keyCode >= 32) {
				((TextListener) item).deliver(value + (char) keyCode, null);
				return true;
			}
			if ((keyCode == 8 || keyCode == -8) && value.length() > 0) {
				((TextListener) item).deliver(value.substring(0, value.length() - 1), null);
				return true;
			}
		}
		int action = mapKey(keyCode);
		if (action == Canvas.UP || action == Canvas.DOWN) {
			moveFocus(action == Canvas.DOWN ? 1 : -1);
			return true;
		}
		if (action == Canvas.FIRE) {
			if (item != null) {
				activateItem(item);
				return true;
			}
			return onCenterKey();
		}
		return false;
	}

	private boolean canFocus(BaseItem item) {
		return item.isSelectable() && item.enabled && !hidden.contains(item);
	}

	private void activateItem(BaseItem item) {
		if (!onItemActivated(item)) {
			item.activate();
		}
		repaint();
	}

	private void moveFocus(int direction) {
		prepare();
		int index = focused == null ? (direction > 0 ? -1 : items.size()) : items.indexOf(focused);
		int viewHeight = getViewHeight();
		for (int i = index + direction; i >= 0 && i < items.size(); i += direction) {
			BaseItem item = (BaseItem) items.elementAt(i);
			if (canFocus(item)) {
				// A far item is scrolled towards first, one page at a time.
				if (direction > 0 && item.y > scrollY + viewHeight * 2) {
					break;
				}
				if (direction < 0 && item.y + item.getContentHeight() < scrollY - viewHeight) {
					break;
				}
				focused = item;
				scrollToFocus();
				repaint();
				return;
			}
		}
		scrollBy(direction * Math.max(lineHeight, viewHeight / 2));
	}

	private void scrollToFocus() {
		if (focused == null) {
			return;
		}
		int viewHeight = getViewHeight();
		int bottom = focused.y + Math.max(focused.getContentHeight(), lineHeight);
		if (bottom - scrollY > viewHeight) {
			scrollTo(bottom - viewHeight);
		}
		if (focused.y < scrollY) {
			scrollTo(focused.y);
		}
	}

	private void scrollBy(int amount) {
		scrollTo(scrollY + amount);
	}

	/** The last content rows are in view (the soft key bar not counted, as the commands depend on this). */
	public boolean isAtBottom() {
		return scrollY >= contentHeight - (screenHeight - getViewTop());
	}

	public void scrollToBottom() {
		prepare();
		scrollTo(contentHeight);
	}

	/** Scrolls the content to y, kept within the content. */
	public void scrollTo(int y) {
		scrollY = Math.max(0, Math.min(y, contentHeight - getViewHeight()));
		repaint();
	}

	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		dragY = -1;
		if (chromeTap || y < getViewTop()) {
			return;
		}
		dragY = y;
		int px = x - MARGIN, py = y - getViewTop() + scrollY;
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				BaseItem item = (BaseItem) items.elementAt(i);
				if (canFocus(item) && item.contains(px, py)) {
					focused = item;
					activateItem(item);
					return;
				}
			}
		}
	}

	public void onPointerDragged(int x, int y) {
		if (dragY >= 0) {
			scrollBy(dragY - y);
			dragY = y;
		}
	}

	public void onPointerReleased(int x, int y) {
		dragY = -1;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BaseForm");
		paintLock = new Object();
		urlHandlers = new Hashtable();
		defaultCommand = new Command(Strings.lookup("OK"), Command.OK, 1);
		saveCommand = new Command(Strings.lookup("Save"), Command.SCREEN, 10);
		closeCommand = new Command(Strings.lookup("Close"), Command.BACK, 90);
	}

	public static void staticSuperCleaningRoutine() {
		urlHandlers = null;
		repaintNeeded = false;
	}
}
