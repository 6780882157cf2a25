/*
 * Starts the app with TCP and HTTP ports set to 1, so first-start registration fails and the login
 * screen shows a connection error. After that is closed, the test checks that the splash came
 * first and that typed keys land in the username. Submitting without a password shows a prompt.
 * Two quick Up presses from the last row must move focus back to the username.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The start, from the MIDlet to the login screen. */
public class StartTest {
    @Test
    public void startShowsSplashThenLoginAndTypingLandsInUsername() throws Exception {
        // No server here: the first start's registration fails, and the login screen says so.
        AppHarness.settings = new String[0];
        // No server runs here, so these ports make the registration fail to connect.
        AppHarness.startApp("PORT", "1", "HTTP_PORT", "1");
        AppHarness.waitFor("the login screen's network message", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.screen() instanceof LoginScreen && AppHarness.screen().dialog != null
                        && AppHarness.screen().dialog.text.startsWith("Unable to connect");
            }
        });
        final LoginScreen login = (LoginScreen) AppHarness.screen();
        assertEquals("Unable to connect to server. Please check network connection.", login.dialog.text);
        // The left soft key closes the message; the wait after it confirms the dialog is gone.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        AppHarness.waitFor("the message closed", new Callable<Boolean>() {
            public Boolean call() {
                return login.dialog == null;
            }
        });
        // The login screen's previous screen is the splash, the AboutScreen instance.
        assertSame("the splash came first", AboutScreen.instance, login.previous);
        assertTrue(AppHarness.canvas().isShown());

        final TextItem username = (TextItem) login.items.elementAt(0);
        TextItem password = (TextItem) login.items.elementAt(1);
        assertEquals("", password.getText());

        assertSame(username, login.getFocusedItem());
        // Each character is sent as its own key press; the wait allows for the keys being handled
        // asynchronously.
        for (char c : "bob".toCharArray()) AppHarness.press(c);
        AppHarness.waitFor("the typed name", new Callable<Boolean>() {
            public Boolean call() {
                return "bob".equals(username.getText());
            }
        });

        // The left soft key submits the form, and with an empty password the screen prompts for
        // both fields.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        AppHarness.waitFor("the message", new Callable<Boolean>() {
            public Boolean call() {
                return login.dialog != null;
            }
        });
        assertNotNull(login.dialog);
        assertEquals("Please input username and password.", login.dialog.text);

        // A second Up that comes while the first still waits for its repeat is taken too: from the
        // check boxes over the password to the username.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        AppHarness.waitFor("the message closed", () -> login.dialog == null);
        // Focus starts on the last row, so two Up moves must cross the password to reach the
        // username.
        login.showItem((BaseItem) login.items.lastElement());
        int up = AppHarness.canvas().getKeyCode(Canvas.UP);
        for (int i = 0; i < 2; i++) {
            // Raw press and release calls go straight to the canvas, 50 ms apart, so the second Up
            // arrives while the first is still held for repeat.
            AppHarness.canvas().__keyPressed(up);
            AppHarness.canvas().__keyReleased(up);
            Thread.sleep(50);
        }
        AppHarness.waitFor("two rows up", () -> login.getFocusedItem() == username);
    }
}
