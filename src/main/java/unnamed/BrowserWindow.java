package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;

import multime.MultiME;

/**
 * One browser window: the page form it shows and how it loads pages. A page (DisplayPage.read)
 * is asked of the server over the session as a keyed record of type PAGE_TYPE: byte kind 1 get or
 * 2 submit, bytes url, then a submitted form's fields; the record's mode is the image quality
 * (BrowserManager.imageQualityIndex) the page's images come in. The answer has the same key: byte kind 1,
 * bytes url, blob page; or kind 0, bytes message. Pages are kept in RecordCache by URL.
 */
public final class BrowserWindow implements ValueReader {
	static {
		MultiME.classLoaded("BrowserWindow");
	}

	public static final int PAGE_TYPE = 0x21;

	/** Windows waiting for a page, by request key. */
	private static Hashtable pending = new Hashtable();

	private static int requestCount;

	/** The window that reads the answers for all of them. */
	private static BrowserWindow reader;

	/** The page form. */
	public DisplayPage form;
	public boolean addToHistory = true;
	public boolean updateList;
	public boolean embedded;
	public boolean forceReload;
	public PageListener listener;
	/** The window's own page: refresh shows it when nothing is loaded yet, and the listener hears of it. */
	public String url;
	/** The pages this window showed, for back and forward; visited is the one shown. */
	public Vector pages = new Vector();
	public int visited = -1;
	/** The window's link to the server for uploads (PageUploader) and its worker jobs (TaskThread). */
	public Session session = new Session(this);
	/** The URL being loaded and its request key. */
	private String loadingUrl;
	private String requestKey;

	public BrowserWindow() {
		setForm(new DisplayPage());
	}

	/** A window; raise shows it at once. */
	public static BrowserWindow create(boolean raise, boolean embedded) {
		BrowserWindow b = new BrowserWindow();
		b.setEmbedded(embedded);
		if (raise) {
			b.bringToFront();
		}
		return b;
	}

	public final void setForm(DisplayPage form) {
		this.form = form;
		form.window = this;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	/** Busy: the page waits for its content ("Loading..." while it is empty). */
	public final void setBusy(boolean busy) {
		form.busy = busy;
		form.repaint();
	}

	/** The page's commands are menu, chosen ones go to listener; a root page has no Back. */
	public final void populate(Vector menu, CommandListener listener, boolean root) {
		form.menuCommands = menu;
		form.setCommandHandler(listener);
		form.root = root;
	}

	/** Drops the page shown. */
	public final void reset() {
		form.clear();
		form.currentUrl = null;
		forceReload = false;
	}

	public final void setListener(PageListener listener) {
		this.listener = listener;
	}

	public final void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public final void setForceReload(boolean forceReload) {
		this.forceReload = forceReload;
	}

	/**
	 * Loads url into page: from the cache unless reload is set or a form is posted, else from the
	 * server. postData is a page's form (DisplayPage.getFormData).
	 */
	public final void navigate(String url, String referrer, DisplayPage page, Object postData, boolean reload) {
		if (page != form) {
			setForm(page);
		}
		page.setUrl(url);
		if (addToHistory && (visited < 0 || !url.equals(pages.elementAt(visited)))) {
			// a new page drops the pages ahead of the one shown
			pages.setSize(visited + 1);
			pages.addElement(url);
			visited++;
		}
		byte[] data;
		if (!reload && postData == null && (data = RecordCache.loadData(url)) != null) {
			show(url, data, false);
			return;
		}
		request(url, (byte[]) postData);
	}

	/** Sends postData for url and loads the answer into page. */
	public final void submitRequest(DisplayPage page, Object postData, String url, int method, int start,
			int length, Object headers, boolean reload) {
		navigate(url, page.currentUrl, page, postData, reload);
	}

	/**
	 * Mode 0 may show the cached page; any other fetches it. "sendSMS?" sends an SMS,
	 * "upload?" and "quickinput?" send something to a page (PageUploader) and "download?url=" saves a file
	 * (TaskThread).
	 */
	public final void openUrl(String referrer, String url, int mode, Object postData) {
		if (StringUtil.startsWith(url, "sendSMS?")) {
			new SmsLinkHandler(this).parseRequest(url);
			return;
		}
		if (StringUtil.startsWith(url, "upload?") || StringUtil.startsWith(url, "quickinput?")) {
			PageUploader.start(this, url);
			return;
		}
		if (StringUtil.startsWith(url, "download?url=") && !session.busy) {
			session.busy = true;
			new TaskThread(session, newRequest().resolveUrl(url.substring(13))).start();
			return;
		}
		navigate(url, referrer, form, postData, forceReload || mode != 0);
	}

	/** The page before (step -1) or after (1) the one shown, from the cache when it is there. */
	public final void back() {
		go(-1);
	}

	public final void forward() {
		go(1);
	}

	private void go(int step) {
		if (visited + step >= 0 && visited + step < pages.size()) {
			visited += step;
			navigate((String) pages.elementAt(visited), null, form, null, false);
			bringToFront();
		}
	}

	/** A request to post to the page shown (PageUploader). */
	public final HttpRequest newRequest() {
		HttpRequest req = new HttpRequest();
		req.url = form.currentUrl;
		return req;
	}

	/**
	 * Posts req (kind 3: bytes url, bytes content type, bytes attachment name, blob body); the
	 * server's answer page is shown.
	 */
	public final void send(HttpRequest req) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DataIO.writeBytes(out, StringUtil.toBytes(req.contentType));
			DataIO.writeBytes(out, req.attachment == null ? null : StringUtil.toBytes(req.attachment.getName()));
			DataIO.writeBlob(out, req.attachment == null ? req.body : (byte[]) req.attachment.getData());
		} catch (IOException e) {
		}
		form.setUrl(req.url);
		request(req.url, 3, out.toByteArray());
	}

	/** Shows the window's page; loads url when nothing is loaded yet. */
	public final void refresh() {
		if (form.currentUrl == null && url != null) {
			openUrl(null, url, 0, null);
		}
		bringToFront();
	}

	/** Stops waiting for the page asked for. */
	public final void stop() {
		synchronized (pending) {
			if (requestKey != null) {
				pending.remove(requestKey);
				requestKey = null;
			}
		}
		setBusy(false);
	}

	public final void bringToFront() {
		form.show();
	}

	private void request(String url, byte[] postData) {
		request(url, postData == null ? 1 : 2, postData);
	}

	private void request(String url, int kind, byte[] postData) {
		String key = "P" + (++requestCount);
		synchronized (pending) {
			if (requestKey != null) {
				pending.remove(requestKey);
			}
			requestKey = key;
			loadingUrl = url;
			pending.put(key, this);
			if (reader == null) {
				reader = this;
				MORANGE.instance.network.dispatcher.registerProcessor(PAGE_TYPE, this);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(kind);
			DataIO.writeBytes(out, StringUtil.toBytes(url));
			if (postData != null) {
				out.write(postData);
			}
		} catch (IOException e) {
		}
		MORANGE.instance.network.send(key, PAGE_TYPE, BrowserManager.imageQualityIndex, out.toByteArray(), null);
	}

	private void show(String url, byte[] data, boolean fresh) {
		try {
			form.read(data);
		} catch (IOException e) {
			MORANGE.instance.logger.log("Page: " + e);
			return;
		}
		setBusy(false);
		// The window is told of the push entries for its page (PushInbox).
		PushInbox.getInstance().windows.put(url, this);
		if (addToHistory && !embedded) {
			BrowserManager.getInstance().addHistory(url, form.getTitle());
		}
		if (fresh) {
			RecordCache.storeData("0", url, data);
			RecordCache.evictGroup("0");
			if (listener != null && url.equals(this.url)) {
				listener.saveHomepage(this, form, data);
			}
		}
	}

	public final ListRequest readValue(int type, InputStream in) throws IOException {
		ListRequest answer = new ListRequest();
		answer.kind = (byte) in.read();
		answer.values = new Vector();
		answer.values.addElement(StringUtil.fromBytes(DataIO.readBytes(in)));
		if (answer.kind == 1) {
			answer.values.addElement(DataIO.readBlob(in));
		}
		return answer;
	}

	/** An answer goes to the window that asked for it, if it still waits for it. */
	public final void putValue(String key, ListRequest answer) {
		BrowserWindow b;
		synchronized (pending) {
			if ((b = (BrowserWindow) pending.remove(key)) != null) {
				b.requestKey = null;
			}
		}
		if (b == null || answer.values == null) {
			return;
		}
		if (answer.kind == 1) {
			b.show(b.loadingUrl, (byte[]) answer.values.elementAt(1), true);
		} else {
			b.form.clear();
			b.form.addLine((String) answer.values.elementAt(0));
			b.setBusy(false);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BrowserWindow");
		pending = new Hashtable();
	}

	public static void staticSuperCleaningRoutine() {
		pending = null;
		reader = null;
	}
}
