/*
 * Integration tests that drive the running app through AppHarness against a local HTTP server
 * serving fixed pages, covering browsing, windows, bookmarks, history, uploads, the transport and
 * HttpClient, settings across a restart, image quality and the page cache. start() runs once
 * before all tests: it serves the pages, starts the app's own server and the app, and logs in. The
 * tests run in name order and share one app, so later tests build on earlier ones: c expects pages
 * visited in a and b, d uses the page c leaves on screen, and h expects b's edited bookmark. The
 * helpers find screens and items by the text they show.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The web component: pages served on this machine, browsed, bookmarked, found in history, uploads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebTest {
    static String base;
    /** The requests the local web server got: "path cookie host" each. */
    static final List<String> requests = new CopyOnWriteArrayList<String>();

    /**
     * Registers a handler on path that logs each request in requests before answering 200 with
     * html, plus a Set-Cookie header when cookie is not null.
     */
    static void serve(HttpServer web, String path, final String html, final String cookie) {
        web.createContext(path, ex -> {
            // An absent header is concatenated as "null", which is why f expects entries like "/c
            // s=42 null".
            requests.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Cookie") + " " + ex.getRequestHeaders().getFirst("X-Online-Host"));
            if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
            // The parity counts every logged request, not just /wml ones. After f clears requests,
            // the first /wml request makes the size 1 (odd) and gets the operator answer; the
            // client asks again, the size becomes 2, and the real page is sent.
            byte[] b = (ex.getRequestURI().getPath().equals("/wml") && requests.size() % 2 == 1 ? "<wml>operator</wml>" : html).getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, so the URL in base can only be built after
        // create().
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + web.getAddress().getPort();
        serve(web, "/a", "<html><head><title>Page A</title></head><body><p>Hello from A</p><a href=\"/b\">Go to B</a></body></html>", null);
        serve(web, "/b", "<html><head><title>Page B</title></head><body>This is <b>B</b></body></html>", null);
        serve(web, "/c", "cookie page", "s=42");
        serve(web, "/wml", "the real page", null);
        serve(web, "/", "the root", null);
        // Page D holds an image, a tel: link and a relative upload link, which k uses.
        serve(web, "/d", "<html><head><title>Page D</title></head><body><img src=\"/i.png\"><a href=\"tel:5550100\">Call us</a>"
                + "<a href=\"upload?type=file\">Send a file</a></body></html>", null);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 40x20 PNG; k reads its decoded width to see the chosen image quality (40 at
        // index 2, 10 at index 0).
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        web.createContext("/i.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        // The local server is running before the app starts, and login comes before the wait
        // below.
        web.start();
        AppHarness.startServer();
        AppHarness.startApp();
        AppHarness.login("alice", "alice1");
        // the records that come after login (welcome, home page ...) are in once the hot links are
        AppHarness.waitFor("hot links", () -> texts(BrowserManager.getInstance()).contains("Sign up"));
    }

    /**
     * Polls until the shown screen is a DisplayPage with exactly this title, then returns that
     * screen.
     */
    static DisplayPage page(final String title) throws Exception {
        AppHarness.waitFor(title, () -> AppHarness.screen() instanceof DisplayPage && title.equals(((DisplayPage) AppHarness.screen()).getTitle()));
        return (DisplayPage) AppHarness.screen();
    }

    /**
     * Gives one entry per form item, with "" for items that are neither TextBlock nor ActionItem,
     * so an index here is also an index into form.items.
     */
    static Vector texts(BaseForm form) {
        Vector v = new Vector();
        for (int i = 0; i < form.items.size(); i++) {
            Object o = form.items.elementAt(i);
            v.addElement(o instanceof TextBlock ? ((TextBlock) o).text : o instanceof ActionItem ? ((ActionItem) o).getDisplayText(0) : "");
        }
        return v;
    }

    /** FIRE on the item of the shown form whose text is text. */
    static void fire(String text) {
        BaseForm form = (BaseForm) AppHarness.screen();
        // If no item shows text, indexOf gives -1 and elementAt throws, so a missing item fails
        // the test. The item is focused before FIRE is pressed.
        form.showItem((BaseItem) form.items.elementAt(texts(form).indexOf(text)));
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
    }

    /** The shown screen's command labelled label, as the Options menu gives it. */
    static void command(String label) {
        // Calls commandAction directly with the matching Command instead of going through the
        // menu; fails if the shown screen has no command with that label.
        Vector commands = AppHarness.screen().getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                AppHarness.screen().commandAction(c, AppHarness.canvas());
                return;
            }
        }
        fail("no command " + label + " on " + AppHarness.screen());
    }

    /**
     * Opens A, follows its link to B, goes back and forward, then opens a second window, switches
     * windows and closes one.
     */
    @Test
    public void a_pageOpensLinkFollowedAndBack() throws Exception {
        // the home page's Web entry opens the start page, whose address field opens the page
        BaseForm.dispatchUrl("moweb:ShowStartPage");
        AppHarness.waitForScreen(BrowserManager.class);
        BrowserManager start = (BrowserManager) AppHarness.screen();
        ((TextItem) start.items.elementAt(0)).deliver(base + "/a", null);
        fire("Go");
        DisplayPage a = page("Page A");
        assertTrue(texts(a).contains("Hello from A"));
        fire("Go to B");
        DisplayPage b = page("Page B");
        // Following a link reuses the same DisplayPage object and only changes its content.
        assertEquals(a, b);
        assertTrue(texts(b).contains("This is B"));
        command("Back");
        page("Page A");
        command("Forward");
        page("Page B");
        // a second window, listed with the first, switched to and closed
        BrowserManager.getInstance().createBrowser(true, false).openUrl(null, base + "/a", 1, null);
        page("Page A");
        command("Windows");
        AppHarness.waitForScreen(WindowList.class);
        // One row per window: the first window, on B, and the new one, on A.
        assertEquals(2, ((BaseForm) AppHarness.screen()).items.size());
        fire("Page B");
        page("Page B");
        command("Close window");
        // Closing leaves only one entry in browsers, so later tests run with a single window.
        assertEquals(1, BrowserManager.getInstance().browsers.size());
    }

    /**
     * The size check below assumes the bookmark list is empty when this test starts.
     */
    @Test
    public void b_bookmarkAddedEditedOpened() throws Exception {
        BrowserManager.getInstance().openUrl(base + "/a", true);
        page("Page A");
        command("Add Bookmark");
        AppHarness.waitForScreen(EditBookmarkScreen.class);
        // SOFT_LEFT saves the bookmark with the fields prefilled from the page.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        BookmarksScreen list = BookmarksScreen.getInstance();
        AppHarness.waitFor("bookmark", () -> list.items.size() == 1);
        list.show();
        AppHarness.waitForScreen(BookmarksScreen.class);
        WebBookmark bm = (WebBookmark) list.items.elementAt(0);
        assertEquals(base + "/a", bm.url);
        assertEquals("Page A", bm.title);
        // Edit: a new URL and title, shown in the homepage; no second bookmark is left behind
        list.showItem(bm);
        command("Edit");
        EditBookmarkScreen edit = (EditBookmarkScreen) AppHarness.screen();
        ((TextItem) edit.items.elementAt(0)).deliver("B page", null);
        ((TextItem) edit.items.elementAt(1)).deliver(base + "/b", null);
        ((CheckBox) edit.items.elementAt(2)).checked = true;
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        AppHarness.waitForScreen(BookmarksScreen.class);
        // Editing replaces the entry instead of adding a second one.
        assertEquals(1, list.items.size());
        bm = (WebBookmark) list.items.elementAt(0);
        assertEquals(base + "/b", bm.url);
        assertTrue(bm.flagged);
        fire("B page");
        page("Page B");
        BrowserManager.getInstance().show();
        // A flagged bookmark is listed by its title on the browser's start page.
        assertTrue(texts(BrowserManager.getInstance()).contains("B page"));
    }

    @Test
    public void c_historyListsVisitedPages() throws Exception {
        HistoryList history = HistoryList.getInstance();
        history.show();
        AppHarness.waitForScreen(HistoryList.class);
        // the last page is listed first once its window has added it (after showing it)
        AppHarness.waitFor("Page B first", () -> "Page B".equals(texts(history).elementAt(0)));
        Vector t = texts(history);
        assertTrue(t.contains("Page A"));
        // Page A was visited several times in a and b but has only one row.
        assertEquals(t.indexOf("Page A"), t.lastIndexOf("Page A"));
        // Delete marks every row; FIRE unmarks one, which the second Delete (confirmed) keeps
        command("Delete");
        fire("Page A");
        command("Delete");
        AppHarness.waitFor("the confirm box", () -> history.dialog != null && AppHarness.canvas().isIdle());
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        // Only the row that was unmarked is left, so the list is exactly ["Page A"].
        AppHarness.waitFor("the others deleted", () -> texts(history).equals(new Vector(java.util.Arrays.asList("Page A"))));
        fire("Page A");
        page("Page A");
    }

    /**
     * Relies on c leaving a DisplayPage on screen. The uploads are checked on the harness server,
     * not on the local web server.
     */
    @Test
    public void d_uploadReachesServer() throws Exception {
        BrowserWindow window = ((DisplayPage) AppHarness.screen()).window;
        new PageUploader(window, base + "/up").onFileChosen("note.txt", "hello".getBytes());
        page("Upload");
        AppHarness.waitFor("upload", () -> AppHarness.server.web.uploads.size() == 1);
        // A chosen file is sent under its name with the "mosnapshot:" prefix.
        assertEquals("mosnapshot:note.txt", AppHarness.server.web.uploads.get(0).name);
        assertEquals("hello", new String(AppHarness.server.web.uploads.get(0).data));
        new PageUploader(window, base + "/up").onBytes(new byte[] {1, 2});
        AppHarness.waitFor("contacts", () -> AppHarness.server.web.uploads.size() == 2);
        // Raw bytes from onBytes are sent as application/mocontacts.
        assertEquals("application/mocontacts", AppHarness.server.web.uploads.get(1).contentType);
    }

    @Test
    public void e_registrationPageOpens() throws Exception {
        BrowserManager.getInstance().show();
        fire("Registration");
        AppHarness.waitFor("registration page", () -> AppHarness.screen() instanceof DisplayPage
                && texts((DisplayPage) AppHarness.screen()).contains("Register"));
        DisplayPage reg = (DisplayPage) AppHarness.screen();
        // The registration page is fetched from the harness server, with lang and version query
        // parameters.
        assertTrue(reg.currentUrl.startsWith(AppHarness.server.httpBase + "/register?lang="));
        assertTrue(reg.currentUrl.indexOf("&version=") > 0);
    }

    @Test
    public void f_channelAndHttpClient() throws Exception {
        // a window's transport reads a page as the server sends it, and reports a refused one
        Transport t = new BrowserWindow().session.transport;
        ResponseInputStream in = t.open(base + "/b");
        StringBuilder s = new StringBuilder();
        byte[] b = new byte[16];
        // Reads in 16-byte chunks until read returns 0 or -1.
        for (int n; (n = in.read(b, 0, b.length)) > 0; ) s.append(new String(b, 0, n));
        assertEquals("a byte read at the end", -1, in.read());
        in.close();
        assertTrue(s.toString().contains("This is <b>B</b>"));
        in = t.open("http://127.0.0.1:1/none");
        try {
            in.read(b, 0, b.length);
            fail("read of a refused URL");
        } catch (IOException e) {
            assertTrue(in.getErrorMessage().startsWith("Cannot get"));
        }
        // cookies go back to their host; a "<wml>" answer is asked again; a gateway gets the host
        HttpClient http = new HttpClient();
        // The first fetch receives Set-Cookie s=42 and the second sends it back.
        http.fetch(null, base + "/c", "GET", null, null, null);
        http.fetch(null, base + "/c", "GET", null, null, null);
        assertTrue(requests.contains("/c s=42 null"));
        requests.clear();
        assertEquals("the real page", new String((byte[]) http.fetch(null, base + "/wml", "GET", null, null, null)));
        assertEquals(2, requests.size());
        http.fetch(base.substring(7), "http://example.invalid/b", "GET", null, null, null);
        assertTrue(requests.contains("/b null example.invalid"));
        // a URL with no path asks for "/"
        assertEquals("the root", new String((byte[]) http.fetch(null, base, "GET", null, null, null)));
    }

    /**
     * 205 entries are inserted and only the 200 newest are kept, newest first, so x204 is at index
     * 0. This runs after h, so the restart saw the history from before this test.
     */
    @Test
    public void i_historyKeepsAtMost200() throws Exception {
        HistoryList history = HistoryList.getInstance();
        for (int i = 0; i < 205; i++) {
            history.insertItem(new WebHistoryEntry("http://x/" + i, "x" + i));
        }
        assertEquals(200, history.items.size());
        assertEquals("x204", texts(history).elementAt(0));
    }

    @Test
    public void h_settingsSurviveRestart() throws Exception {
        // Choice index 2 becomes the quality, and it is saved before the second JVM reads the
        // storage.
        ChoiceItem quality = new ChoiceItem(BrowserManager.getInstance(), null, null, WebInterface.qualityLabels, null, 2);
        ((WebInterface) ServiceLocator.lookup("WebInterface")).setQuality(quality);
        Config.save(true);
        // the app again, on the same phone storage, in a JVM of its own
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "unnamed.WebRestart", AppHarness.home.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        Hashtable seen = new Hashtable();
        for (String line; (line = out.readLine()) != null; ) {
            // Keeps only lines of the form "web key=value" as key to value; other output, stderr
            // included, is ignored.
            if (line.startsWith("web ")) seen.put(line.substring(4, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
        p.waitFor();
        assertEquals("2", seen.get("quality"));
        // The bookmark as b left it after its edit.
        assertEquals("B page " + base + "/b", seen.get("bookmark"));
        assertTrue(((String) seen.get("history")).contains("Page A,"));
    }

    @Test
    public void k_servedPageKeepsAppLinksAndImagesAtTheChosenQuality() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<String>();
        // Collects each message's text, which is where the tel: call shows up.
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> calls.add(text));
        BrowserManager.imageQualityIndex = 2;
        BrowserManager.getInstance().openUrl(base + "/d", true);
        DisplayPage d = page("Page D");
        assertEquals(40, ((ImageItem) d.items.elementAt(0)).image.getWidth());
        // Index 0 scales the 40-pixel image to a quarter, 10 pixels, once the page is reloaded.
        BrowserManager.imageQualityIndex = 0;
        command("Reload");
        AppHarness.waitFor("the image at a quarter", () -> ((ImageItem) d.items.elementAt(0)).image.getWidth() == 10);
        fire("Call us");
        AppHarness.waitFor("the call", () -> calls.toString().contains("tel:5550100"));
        fire("Send a file");
        // The relative upload?type=file link opens the file browser instead of a page.
        AppHarness.waitForScreen(FileBrowser.class);
    }

    @Test
    public void j_pageCacheDeletesWhatItEvicts() throws Exception {
        // storeData returns the name of the record store holding the data, which is checked after
        // eviction.
        String first = RecordCache.storeData("9", "page0", new byte[] {1});
        for (int i = 1; i <= 150; i++) {
            RecordCache.storeData("9", "page" + i, new byte[] {1});
        }
        // With 151 pages in group 9, eviction drops page0 but keeps page150, and deletes page0's
        // record store as well as its entry.
        RecordCache.evictGroup("9");
        assertFalse(RecordCache.hasData("page0"));
        assertTrue(RecordCache.hasData("page150"));
        assertFalse(java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores()).contains(first));
    }
}
