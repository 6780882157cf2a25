/*
 * Drives the logged-in app against a StubServer through the idle screen and push deliveries, with
 * the tests run in method-name order. The class setup logs in as alice and waits until the home
 * page's form is on screen and PushInbox maps that form's current URL to the home window. Each
 * test uses that window's current URL as its push target. Test b leaves the form on the URL its
 * pushed entry opens, so the photo in test c is addressed under that URL.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.StubServer;

/** The idle screen and the push inbox, logged in against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IdlePushTest {
    static StubServer server;
    /**
     * The home page's content pane; its form's current URL is where pushes are sent, and the tests
     * read its items and URL.
     */
    static BrowserWindow window;

    @BeforeClass
    public static void start() throws Exception {
        server = AppHarness.startLoggedIn("alice", "alice1");
        window = HomePage.getInstance().contentPane;
        // The test waits for PushInbox to register the window under its URL, not just for the form
        // to appear, because push routing in the tests depends on that mapping.
        waitFor("the home page", () -> AppHarness.screen() == window.form && window.form.currentUrl != null
                && PushInbox.getInstance().windows.get(window.form.currentUrl) == window);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        AppHarness.waitFor(what, condition);
    }

    /**
     * Writes a private static int of ScreenHost by reflection; the null target works only because
     * the field is static.
     */
    static void idleTimeout(int seconds) throws Exception {
        Field f = ScreenHost.class.getDeclaredField("idleTimeoutSeconds");
        f.setAccessible(true);
        f.setInt(null, seconds);
    }

    @Test
    public void a_idleScreenAfterTheTimeoutAndAKeyReturns() throws Exception {
        // Kept so the key press can be checked to restore exactly this screen, compared by
        // identity.
        final CanvasScreen before = AppHarness.screen();
        idleTimeout(1);
        waitFor("the idle screen", () -> IdleScreen.getInstance().isActive());
        idleTimeout(0);
        Thread.sleep(500);
        // The test expects a number key to leave the idle screen and bring back the screen
        // recorded before.
        AppHarness.press(Canvas.KEY_NUM5);
        waitFor("the screen before", () -> AppHarness.screen() == before);
    }

    @Test
    public void b_pushEntryIsListedAndOpeningItTellsItsWindow() throws Exception {
        final PushInbox inbox = PushInbox.getInstance();
        // Showing settings takes the home window off screen, so the push below goes to the inbox,
        // as the assertions around the push confirm.
        SettingsScreen.getInstance().show();
        waitFor("settings", () -> AppHarness.screen() == SettingsScreen.getInstance());
        assertFalse(inbox.isActive());
        // push returns true when delivered; its last argument is the URL the window's form shows
        // once the entry is opened, as the wait below checks.
        assertTrue(server.push.push("alice", window.form.currentUrl, null, "Hello", "mohomepage:ShowSettings"));
        waitFor("the entry", () -> inbox.items.size() == 1);
        assertEquals("Hello", ((HistoryEntry) inbox.items.elementAt(0)).getDisplayText(0));
        assertTrue(inbox.isActive());
        // A press and release 4 pixels in from the top-right corner hits the header indicator that
        // opens the inbox.
        AppHarness.canvas().pointerPressed(CanvasScreen.screenWidth - 4, 4); // the indicator in the header
        AppHarness.canvas().pointerReleased(CanvasScreen.screenWidth - 4, 4);
        waitFor("the inbox", () -> AppHarness.screen() == inbox);
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE)); // opens the entry
        // Opening the entry removes it from the inbox and moves the window's form to the pushed
        // URL.
        waitFor("the note in its window", () -> inbox.items.isEmpty() && AppHarness.screen() == window.form
                && "mohomepage:ShowSettings".equals(window.form.currentUrl));
        assertFalse(inbox.isActive());
    }

    @Test
    public void c_photoForThePageOnScreenGoesIntoThePage() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        byte[] photo = Files.readAllBytes(Paths.get("src/main/resources/misc/tick.png"));
        assertTrue(server.push.push("alice", window.form.currentUrl + "#1", photo, "Photo", ""));
        waitFor("the photo", () -> {
            for (int i = 0; i < window.form.items.size(); i++) if (window.form.items.elementAt(i) instanceof ImageItem) return true;
            return false;
        });
        // A push aimed at the page on screen goes straight into that page and never into the
        // inbox.
        assertTrue(PushInbox.getInstance().items.isEmpty());
    }
}
