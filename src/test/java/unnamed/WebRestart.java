package unnamed;

import java.io.File;

/** The app started again on the phone storage named by args[0]; prints what the web component read back. */
public final class WebRestart {
    public static void main(String[] args) throws Exception {
        AppHarness.home = new File(args[0]);
        AppHarness.startApp();
        AppHarness.waitFor("the web component", () -> ServiceLocator.lookup("WebInterface") != null);
        System.out.println("web quality=" + BrowserManager.imageQualityIndex);
        WebBookmark bm = (WebBookmark) BookmarksScreen.getInstance().items.elementAt(0);
        System.out.println("web bookmark=" + bm.title + " " + bm.url);
        StringBuffer history = new StringBuffer();
        for (int i = 0; i < HistoryList.getInstance().items.size(); i++) {
            history.append(((WebBookmark) HistoryList.getInstance().items.elementAt(i)).title).append(',');
        }
        System.out.println("web history=" + history);
        System.exit(0);
    }
}
