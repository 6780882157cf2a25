package unnamed;

import multime.MultiME;

/**
 * A page in the web history (HistoryList): a bookmark record of the page's URL and title; the
 * timestamp is the visit.
 */
public final class HistoryEntry2 extends WebBookmark {
	static {
		MultiME.classLoaded("HistoryEntry2");
	}

	/** The entry stored under record id (HistoryList.createItem). */
	public HistoryEntry2(int id) {
		super(id);
		form = HistoryList.getInstance();
		icon = Icons2.loadImage(Icons2.historyIconId);
	}

	/** A visit of url now. */
	public HistoryEntry2(String url, String pageTitle) {
		super(url, pageTitle, null, Icons2.loadImage(Icons2.historyIconId), System.currentTimeMillis(), false);
		form = HistoryList.getInstance();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("HistoryEntry2");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
