/*
 * Drives the home page and the page engine against a StubServer: items the server lists or pushes,
 * refresh, remote pages whose forms are submitted, choice lists with icons, remote and local
 * settings, registered services and URL schemes, logout and the cached page, and exit. Tests run
 * in name order and share the logged-in session and the server's home entries. The entry that c
 * adds is what g expects to find in the cached page, and h ends the app, so it must run last.
 * Helpers find rows on a form, wait for them, work the Options menu by position, and search the
 * app's log form.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.HomePages;
import stubserver.StubServer;

/** Components, the home page and the page engine, run against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomePageTest {
    /**
     * The server's page handler: tests push entries through it and read forms submitted to it.
     */
    static HomePages pages;

    @BeforeClass
    public static void start() throws Exception {
        StubServer server = AppHarness.startLoggedIn("alice", "alice1");
        pages = (HomePages) server.handlers.get(HomePages.PAGE);
        waitForText("Hello, alice!", true);
    }

    static DisplayPage home() {
        // The form inside the home page's content pane; waits compare the shown screen with it by
        // identity.
        return HomePage.getInstance().contentPane.form;
    }

    /**
     * Scans the form in order. An EntryItem whose first text equals the title is returned, and a
     * TextBlock with that exact text returns null, which still counts as shown. No match throws
     * NoSuchFieldError, and shows turns that into false.
     */
    static EntryItem entry(BaseForm form, String title) {
        for (int i = 0; i < form.items.size(); i++) {
            Object item = form.items.elementAt(i);
            if (item instanceof EntryItem && title.equals(((EntryItem) item).getDisplayText(0))) return (EntryItem) item;
            if (item instanceof TextBlock && title.equals(((TextBlock) item).text)) return null;
        }
        throw new NoSuchFieldError(title);
    }

    static boolean shows(BaseForm form, String title) {
        try {
            entry(form, title);
            return true;
        } catch (NoSuchFieldError e) {
            return false;
        }
    }

    static void waitForText(final String title, final boolean shown) throws Exception {
        AppHarness.waitFor(title, new Callable<Boolean>() {
            public Boolean call() {
                // Requires the home form to be on screen as well, so the wait also covers a return
                // home.
                return AppHarness.screen() == home() && shows(home(), title) == shown;
            }
        });
    }

    /** Options menu (left soft key), the command at index, chosen with the left soft key. */
    static void menu(int index) throws Exception {
        // Menu positions used here are 0 refresh, 1 settings, 3 logout and 4 exit.
        idle();
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        for (int i = 0; i < index; i++) {
            Thread.sleep(300);
            AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.DOWN));
            Thread.sleep(300); // a direction key is taken for 400 ms (it may repeat)
        }
        Thread.sleep(300);
        AppHarness.press(CanvasScreen.SOFT_LEFT);
    }

    /** No screen transition under way (keys wait for it). */
    static void idle() throws Exception {
        AppHarness.waitFor("the screen to settle", () -> AppHarness.canvas().isIdle());
        Thread.sleep(100);
    }

    /**
     * Waits for idle before focusing, since keys wait for a screen transition to end.
     */
    static void activate(BaseForm form, BaseItem item) throws Exception {
        idle();
        form.showItem(item);
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
        Thread.sleep(200);
    }

    static void waitForPage(final String title) throws Exception {
        AppHarness.waitFor(title, new Callable<Boolean>() {
            public Boolean call() {
                CanvasScreen s = AppHarness.screen();
                // Also requires items, since the page's title can be set before its items arrive.
                return s instanceof DisplayPage && title.equals(((DisplayPage) s).getTitle()) && !((DisplayPage) s).items.isEmpty();
            }
        });
    }

    @Test
    public void a_homeListsTheServersItems() {
        for (String title : new String[] {"Chat", "Email", "Web", "Settings"}) assertTrue(title, shows(home(), title));
        assertEquals(Strings.appName, home().getTitle());
    }

    @Test
    public void b_pushedItemsAddAlertReplaceAndRemove() throws Exception {
        // Tone and sound are enabled so a pushed alert runs both paths.
        Main.MORANGE.toneOnAlert = Main.MORANGE.soundOnAlert = true;
        // The three entries come in one record with the flag true, after which an "Alert" log line
        // is awaited; the second put, with false, replaces entry 50 by its id.
        pages.put("alice", true, new HomePages.Entry(50, "News", "One new", "moweb:ShowStartPage"),
                new HomePages.Entry(51, "Sport", "", "moweb:ShowStartPage"), new HomePages.Entry(52, "Weather", "", "moweb:ShowStartPage"));
        waitForText("Weather", true);
        assertTrue(shows(home(), "News") && shows(home(), "Sport")); // every entry of one record
        AppHarness.waitFor("the alert", () -> logged("Alert"));
        pages.put("alice", false, new HomePages.Entry(50, "News 2", "Two new", "moweb:ShowStartPage"));
        waitForText("News 2", true);
        assertFalse(shows(home(), "News"));
        // Removing id 50 drops the row now titled "News 2".
        pages.remove("alice", 50);
        waitForText("News 2", false);
        assertNotNull(HomePage.class.getResourceAsStream("/home/alert.amr"));
        assertFalse(logged("Alert: ")); // the alert's tone and sound played
    }

    @Test
    public void c_refreshFetchesTheHomePageAgain() throws Exception {
        // Added on the server without a push, so the entry must not show until menu position 0
        // refreshes the page.
        pages.home("alice").add(new HomePages.Entry(60, "Quiet", "not pushed", "moweb:ShowStartPage"));
        Thread.sleep(300);
        assertFalse(shows(home(), "Quiet"));
        menu(0);
        waitForText("Quiet", true);
    }

    @Test
    public void d_aLinkOpensAPageWhoseFormIsSubmitted() throws Exception {
        activate(home(), entry(home(), "Settings"));
        waitForPage("Settings");
        DisplayPage page = (DisplayPage) AppHarness.screen();
        ((TextItem) page.items.elementAt(0)).deliver("Al", null);
        ((ValueItem) page.items.elementAt(1)).onLong(1773502200000L);
        activate(page, (BaseItem) page.items.elementAt(2));
        activate(page, (BaseItem) page.items.elementAt(3));
        assertTrue(((CheckBox) page.items.elementAt(3)).checked);
        activate(page, (BaseItem) page.items.elementAt(4));
        AppHarness.waitFor("the submitted form", new Callable<Boolean>() {
            public Boolean call() {
                return pages.submitted.containsKey("alice");
            }
        });
        assertEquals("Al", pages.submitted.get("alice").get("nick"));
        // each field under its own name; a checked box without a value sends "on"
        assertEquals("{nick=Al, birthday=1773502200000, alerts=on, vibrate=on}", pages.submitted.get("alice").toString());
        // The right soft key leaves the page for home.
        AppHarness.press(CanvasScreen.SOFT_RIGHT);
        AppHarness.waitFor("home", () -> AppHarness.screen() == home());
    }

    @Test
    public void d_aChoiceListReadsEachIconByItsLength() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The choice data is a count, then for each choice two UTF strings, the icon's length and
        // the icon's bytes; the second name reads correctly only if the first icon is skipped by
        // its length.
        java.io.ByteArrayOutputStream choices = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(choices);
        out.writeInt(2);
        for (String colour : new String[] {"red", "blue"}) {
            out.writeUTF(colour);
            out.writeUTF(colour);
            out.writeInt(png.size());
            png.writeTo(out);
        }
        DisplayPage page = new DisplayPage();
        // The page is read straight from bytes, with no server round trip.
        page.read(new HomePages.Page("Colours").item(7, 1, "colour", 5, choices.toByteArray()).toBytes());
        ChoiceItem list = (ChoiceItem) page.items.elementAt(0);
        assertEquals("red blue", list.items[0] + " " + list.items[1]);
    }

    @Test
    public void e_settingsAreRemoteWhenOnlineElseLocal() throws Exception {
        // With remote settings, menu position 1 opens the server's Settings page; without them, it
        // opens the local SettingsScreen.
        Main.MORANGE.instance.remoteSettings = true;
        menu(1);
        waitForPage("Settings");
        AppHarness.press(CanvasScreen.SOFT_RIGHT);
        AppHarness.waitFor("home", () -> AppHarness.screen() == home());
        Main.MORANGE.instance.remoteSettings = false;
        menu(1);
        AppHarness.waitForScreen(SettingsScreen.class);
        AppHarness.press(CanvasScreen.SOFT_RIGHT);
        AppHarness.waitFor("home", () -> AppHarness.screen() == home());
    }

    @Test
    public void f_componentServicesAndUrlSchemes() throws Exception {
        // The home page is registered both as the HomeInterface service and in the app's services
        // list.
        assertSame(HomePage.getInstance(), ServiceLocator.lookup("HomeInterface"));
        assertTrue(Main.MORANGE.instance.services.contains(HomePage.getInstance()));
        assertNotNull(ServiceLocator.lookup("WebInterface"));
        // An unknown scheme is refused with false; moweb opens a screen other than home.
        assertFalse(BaseForm.dispatchUrl("nosuchscheme:x"));
        assertTrue(BaseForm.dispatchUrl("moweb:ShowStartPage"));
        AppHarness.waitFor("the web", () -> AppHarness.screen() != home());
        idle();
        AppHarness.press(Canvas.KEY_STAR); // home again
        AppHarness.waitFor("home", () -> AppHarness.screen() == home());
    }

    @Test
    public void g_logoutAfterConfirmThenTheCachedHomePageAtTheNextLogin() throws Exception {
        // Logout asks for confirmation; the left soft key confirms.
        menu(3);
        AppHarness.waitFor("the confirm box", () -> home().dialog != null);
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        AppHarness.waitForScreen(LoginScreen.class);
        assertFalse(Main.MORANGE.instance.loggedIn);
        // as at the next start: the page cache's index is empty and the server answers no page
        StubServer.Handler served = AppHarness.server.handlers.put(HomePages.PAGE, (s, r) -> { });
        RecordCache.keyToRecord.clear();
        AppHarness.login("alice", "alice1");
        waitForText("Quiet", true);
        assertTrue(logged("RHFS")); // read from the record store
        AppHarness.server.handlers.put(HomePages.PAGE, served);
    }

    @Test
    public void h_exitAfterConfirmEndsTheApp() throws Exception {
        // Exit also asks for confirmation, and confirming destroys the app.
        menu(4);
        AppHarness.waitFor("the confirm box", () -> home().dialog != null);
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        AppHarness.waitFor("the end", () -> Browser.destroyed);
    }

    /**
     * Every item on the logger form is read as a TextBlock, and a substring match anywhere counts.
     */
    static boolean logged(String text) {
        BaseForm log = Main.MORANGE.instance.logger;
        for (int i = 0; i < log.items.size(); i++) {
            if (((TextBlock) log.items.elementAt(i)).text.indexOf(text) >= 0) return true;
        }
        return false;
    }
}
