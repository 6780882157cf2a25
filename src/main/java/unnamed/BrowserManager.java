package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * The web component: the open browser windows, the last one in front, and the start page (address
 * field, search, hot links, bookmarks and history). Its service "WebInterface" takes the http,
 * https, moapp and moweb links. Hot links and search engines are pages of links the server gives
 * for "moweb:HotLinks" and "moweb:SearchEngines"; the engines are kept in the record store "WSE"
 * (one record "name\nurl" each, %s for the query). The Registration link opens the server's
 * registration page (RegistrationPageTask); bookmarks marked "Show in homepage" are listed on the
 * start page.
 */
public final class BrowserManager extends BaseForm implements Service, PageListener {
	static {
		MultiME.classLoaded("BrowserManager");
	}

	private static BrowserManager instance;

	/** Index into WebInterface.qualityLabels, kept as WEB_IMAGE_QUALITY_IDX. */
	public static int imageQualityIndex = StringUtil.parseInt(Config.get("WEB_IMAGE_QUALITY_IDX"), 10, 1);

	public static int searchEngineIndex;

	public static final String HOT_LINKS_URL = "moweb:HotLinks", SEARCH_ENGINES_URL = "moweb:SearchEngines";

	public Vector browsers = new Vector();

	/** Hot links and search engines: {title, url} each. */
	private Vector hotLinks = new Vector();
	private Vector engines = new Vector();

	/** The hidden windows that fetch the hot links and the search engines. */
	private BrowserWindow hotLinksLoader, enginesLoader;

	private TextItem urlField = new TextItem(this, Strings.lookup("URL"), null, "http://", 256, 4, false, -1);
	private TextItem searchField = new TextItem(this, Strings.lookup("Search"), null, "", 256, 0, false, -1);
	private TextBlock goLink = link(Strings.lookup("Go"), null);
	private TextBlock searchLink = link(Strings.lookup("Search"), null);
	private TextBlock bookmarksLink = link(Strings.lookup("Bookmarks"), null);
	private TextBlock historyLink = link(Strings.lookup("History"), null);
	private TextBlock registerLink = link(Strings.lookup("Registration"), null);
	private ChoiceItem engineChoice;

	/** The start page's commands, and those of a browser window. */
	private Command bookmarksCommand = new Command(Strings.lookup("Bookmarks"), Command.SCREEN, 2);
	private Command historyCommand = new Command(Strings.lookup("History"), Command.SCREEN, 3);
	private Command windowsCommand = new Command(Strings.lookup("Windows"), Command.SCREEN, 4);
	private Command backCommand2 = new Command(Strings.lookup("Back"), Command.SCREEN, 0);
	private Command forwardCommand = new Command(Strings.lookup("Forward"), Command.SCREEN, 1);
	private Command reloadCommand = new Command(Strings.lookup("Reload"), Command.SCREEN, 1);
	private Command addBookmarkCommand = new Command(Strings.lookup("Add Bookmark"), Command.SCREEN, 2);
	private Command startPageCommand = new Command(Strings.lookup("Start page"), Command.SCREEN, 4);
	private Command closeCommand = new Command(Strings.lookup("Close window"), Command.SCREEN, 5);
	private Vector windowMenu = new Vector();

	private BrowserManager() {
		super(Strings.lookup("Web"), WebIcons.loadImage(WebIcons.webIcon), false);
		instance = this;
		addCommand(windowMenu, backCommand2);
		addCommand(windowMenu, forwardCommand);
		addCommand(windowMenu, reloadCommand);
		addCommand(windowMenu, addBookmarkCommand);
		addCommand(windowMenu, bookmarksCommand);
		addCommand(windowMenu, historyCommand);
		addCommand(windowMenu, startPageCommand);
		addCommand(windowMenu, windowsCommand);
		addCommand(windowMenu, closeCommand);
		BookmarksScreen.getInstance().setStore(new DataRecordStore(WebBookmark.getStoreName(), null));
		BookmarksScreen.getInstance().loadItems();
		HistoryList.getInstance().setStore(new DataRecordStore("WebHistory", null));
		HistoryList.getInstance().loadItems();
		readSearchEngines();
		rebuild();
	}

	public static synchronized BrowserManager getInstance() {
		if (instance == null) {
			new BrowserManager();
		}
		return instance;
	}

	/** The component comes up: the manager and its service "WebInterface". */
	public static Service load() {
		WebInterface.getInstance();
		return getInstance();
	}

	/** The component goes down; the old manager, or null when there was none. */
	public static Service unload() {
		WebInterface.unregister();
		BrowserManager old = instance;
		if (old != null) {
			while (!old.browsers.isEmpty()) {
				old.closeBrowser((BrowserWindow) old.browsers.lastElement());
			}
			instance = null;
		}
		return old;
	}

	private TextBlock link(String text, String url) {
		return new TextBlock(this, text, -1, -1, 3, -1, -1, url, true);
	}

	/** Lays the start page out again. */
	private void rebuild() {
		clear();
		engineChoice = null;
		addItem(urlField);
		addItem(goLink);
		if (!engines.isEmpty()) {
			addItem(searchField);
			if (engines.size() > 1) {
				String[] names = new String[engines.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = ((String[]) engines.elementAt(i))[0];
				}
				engineChoice = new ChoiceItem(this, null, Strings.lookup("Search"), names, null,
						Math.min(searchEngineIndex, names.length - 1));
				addItem(engineChoice);
			}
			addItem(searchLink);
		}
		addSeparator();
		for (int i = 0; i < hotLinks.size(); i++) {
			String[] l = (String[]) hotLinks.elementAt(i);
			addItem(link(l[0], l[1]));
		}
		addSeparator();
		// bookmarks marked "Show in homepage"
		Vector marks = BookmarksScreen.getInstance().items;
		for (int i = 0; i < marks.size(); i++) {
			WebBookmark b = (WebBookmark) marks.elementAt(i);
			if (b.flagged) {
				addItem(link(b.getDisplayText(0), b.url));
			}
		}
		addItem(bookmarksLink);
		addItem(historyLink);
		addItem(registerLink);
	}

	public final BrowserWindow createBrowser(boolean raise, boolean embedded) {
		BrowserWindow b = BrowserWindow.create(false, embedded);
		if (!embedded) {
			b.populate(windowMenu, this, false);
		}
		synchronized (browsers) {
			browsers.addElement(b);
		}
		if (raise) {
			b.bringToFront();
		}
		return b;
	}

	public final void closeBrowser(BrowserWindow b) {
		b.stop();
		synchronized (browsers) {
			browsers.removeElement(b);
		}
		if (WebInterface.instance != null) {
			WebInterface.instance.removeBrowser(b);
		}
		if (b.form.isVisible()) {
			if (b.form.previous != null && b.form.previous != b.form) {
				b.form.close();
			} else {
				show();
			}
		}
	}

	/** The window shown, else the front one that is not embedded; null when there is none. */
	private BrowserWindow frontWindow() {
		synchronized (browsers) {
			BrowserWindow front = null;
			for (int i = 0; i < browsers.size(); i++) {
				BrowserWindow b = (BrowserWindow) browsers.elementAt(i);
				if (!b.embedded) {
					front = b;
					if (b.form == CanvasScreen.instance.currentScreen) {
						return b;
					}
				}
			}
			return front;
		}
	}

	/** Opens url in the front window (a new one when there is none); byUser fetches it again. */
	public final void openUrl(String url, boolean byUser) {
		BrowserWindow b = frontWindow();
		if (b == null) {
			b = createBrowser(false, false);
		}
		b.openUrl(null, url, byUser ? 1 : 0, null);
		b.bringToFront();
	}

	/** Asks the server for the hot links again; show shows the start page. */
	public final void loadHotLinks(boolean show) {
		if (hotLinksLoader == null) {
			hotLinksLoader = BrowserWindow.create(false, true);
			hotLinksLoader.setListener(this);
			hotLinksLoader.setUrl(HOT_LINKS_URL);
		}
		hotLinksLoader.openUrl(null, HOT_LINKS_URL, 1, null);
		if (show) {
			show();
		}
	}

	/** The search engines from "WSE"; when it is empty they are asked of the server. */
	public final void loadSearchEngines() {
		readSearchEngines();
		if (engines.isEmpty() && MORANGE.instance.loggedIn) {
			if (enginesLoader == null) {
				enginesLoader = BrowserWindow.create(false, true);
				enginesLoader.setListener(this);
				enginesLoader.setUrl(SEARCH_ENGINES_URL);
			}
			enginesLoader.openUrl(null, SEARCH_ENGINES_URL, 1, null);
		}
		rebuild();
	}

	private void readSearchEngines() {
		engines.removeAllElements();
		RecordFile store = new RecordFile("WSE");
		int[] ids = store.listIds();
		for (int i = 0; ids != null && i < ids.length; i++) {
			try {
				String s = StringUtil.fromBytes(store.read(ids[i]));
				int nl = s.indexOf('\n');
				engines.addElement(new String[] {s.substring(0, nl), s.substring(nl + 1)});
			} catch (Exception e) {
				MORANGE.instance.logger.log("WSE: " + e);
			}
		}
		store.close();
	}

	/** The links of page form as {title, url} pairs. */
	private static Vector linksOf(BaseForm form) {
		Vector v = new Vector();
		for (int i = 0; i < form.items.size(); i++) {
			Object o = form.items.elementAt(i);
			if (o instanceof TextBlock && ((TextBlock) o).url != null) {
				v.addElement(new String[] {((TextBlock) o).text, ((TextBlock) o).url});
			}
		}
		return v;
	}

	/** A page came from the server: the hot links or the search engines. */
	public final void saveHomepage(Object context, BaseForm form, byte[] data) {
		if (context == hotLinksLoader) {
			hotLinks = linksOf(form);
			rebuild();
		} else if (context == enginesLoader) {
			RecordFile store = new RecordFile("WSE");
			Vector v = linksOf(form);
			for (int i = 0; i < v.size(); i++) {
				String[] e = (String[]) v.elementAt(i);
				try {
					store.add(StringUtil.toBytes(e[0] + "\n" + e[1]));
				} catch (Exception ex) {
					MORANGE.instance.logger.log("WSE: " + ex);
				}
			}
			store.close();
			searchEngineIndex = 0;
			readSearchEngines();
			rebuild();
		}
	}

	/** The window of transport t joins the windows, and url its history. */
	public final void attach(Transport t, String url) {
		synchronized (browsers) {
			if (!browsers.contains(t.window)) {
				browsers.addElement(t.window);
			}
		}
		addHistory(url, url);
	}

	/** A page a window showed goes into the history (at most one entry a URL). */
	public final void addHistory(String url, String title) {
		HistoryList history = HistoryList.getInstance();
		WebHistoryEntry entry = new WebHistoryEntry(url, title);
		ConfigNode old = history.findItemIn(entry);
		if (old != null) {
			history.removeItem(old, true);
		}
		history.insertItem(entry);
		history.refreshView();
	}

	public final boolean onItemActivated(BaseItem item) {
		if (item == goLink) {
			String url = urlField.getText();
			if (!StringUtil.isEmpty(url) && !"http://".equals(url)) {
				openUrl(url.indexOf(':') < 0 ? "http://" + url : url, true);
			}
		} else if (item == searchLink) {
			if (engineChoice != null) {
				searchEngineIndex = Math.max(0, engineChoice.selected);
			}
			String query = searchField.getText();
			if (!StringUtil.isEmpty(query) && searchEngineIndex < engines.size()) {
				String url = ((String[]) engines.elementAt(searchEngineIndex))[1];
				openUrl(StringUtil.replace(url, "%s", StringUtil.urlEncode(query)), true);
			}
		} else if (item == bookmarksLink) {
			BookmarksScreen.getInstance().show();
		} else if (item == historyLink) {
			HistoryList.getInstance().show();
		} else if (item == registerLink) {
			new Thread(new RegistrationPageTask()).start();
		} else {
			return false;
		}
		return true;
	}

	public final void onShow() {
		rebuild();
	}

	public final void addCommands(Vector v) {
		addCommand(v, bookmarksCommand);
		addCommand(v, historyCommand);
		addCommand(v, windowsCommand);
	}

	/** The start page's commands and those of the browser window shown. */
	public final boolean handleCommand(Command c) {
		CanvasScreen screen = CanvasScreen.instance.currentScreen;
		BrowserWindow b = screen instanceof DisplayPage ? ((DisplayPage) screen).window : null;
		if (c == bookmarksCommand) {
			BookmarksScreen.getInstance().show();
		} else if (c == historyCommand) {
			HistoryList.getInstance().show();
		} else if (c == windowsCommand) {
			new WindowList(browsers).show();
		} else if (c == startPageCommand) {
			show();
		} else if (b == null) {
			return false;
		} else if (c == backCommand2) {
			b.back();
		} else if (c == forwardCommand) {
			b.forward();
		} else if (c == reloadCommand && b.form.currentUrl != null) {
			b.openUrl(null, b.form.currentUrl, 1, null);
		} else if (c == addBookmarkCommand && b.form.currentUrl != null) {
			new EditBookmarkScreen().setBookmark(new WebBookmark(b.form.currentUrl, b.form.getTitle(), null, null,
					System.currentTimeMillis(), false));
		} else if (c == closeCommand) {
			closeBrowser(b);
		} else {
			return false;
		}
		return true;
	}

	public final void open() {
		show();
	}

	public final void refresh() {
		loadHotLinks(false);
	}

	/** Hot links and search engines come from the server once logged in. */
	public final void onLogin() {
		loadHotLinks(false);
		loadSearchEngines();
	}

	public final void onLogout() {
	}

	public final void onReset() {
	}

	public final void onMessage(String message) {
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BrowserManager");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
		searchEngineIndex = 0;
	}
}
