package unnamed;

import multime.MultiME;

/**
 * A page in the web history (HistoryList): a bookmark record of the page's URL and title; the
 * timestamp is the visit.
 */
public final class WebHistoryEntry extends WebBookmark {
	static {
		MultiME.classLoaded("WebHistoryEntry");
	}

	/** The entry stored under record id (HistoryList.createItem). */
	public WebHistoryEntry(int id) {
		super(id);
		form = HistoryList.getInstance();
		icon = WebIcons.loadImage(WebIcons.historyIcon);
	}

	/** A visit of url now. */
	public WebHistoryEntry(String url, String pageTitle) {
		super(url, pageTitle, null, WebIcons.loadImage(WebIcons.historyIcon), System.currentTimeMillis(), false);
		form = HistoryList.getInstance();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("WebHistoryEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
