package unnamed;

import multime.MultiME;

/**
 * The query of a list's search bar.
 */
public final class SearchFilter {
	static {
		MultiME.classLoaded("SearchFilter");
	}

	public String query;

	/** No filter or an empty query matches everything; else text holds the query (any case). */
	public static boolean matches(SearchFilter filter, String text, boolean exact) {
		if (filter == null || StringUtil.isEmpty(filter.query)) {
			return true;
		}
		if (text == null) {
			return false;
		}
		String q = filter.query.toLowerCase();
		String t = text.toLowerCase();
		return exact ? t.equals(q) : t.indexOf(q) >= 0;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SearchFilter");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
