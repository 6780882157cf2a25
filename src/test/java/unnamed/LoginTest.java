package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubserver.StubServer;

/** Logging in from the login screen, the client info answer, and a kick by another login. */
public class LoginTest {
    @Test
    public void loginScreenThenLoggedInThenKicked() throws Exception {
        final StubServer server = AppHarness.startServer();
        AppHarness.startApp("CheckUsername", "true");

        AppHarness.login("Bad name!", "x");
        assertEquals("Illegal username.", message(LoginScreen.class));
        dismiss();

        AppHarness.login("alice", "wrong");
        assertEquals("Wrong username or password.", message(LoginScreen.class));
        assertFalse(Main.MORANGE.instance.isLoggedIn());
        assertTrue(server.events.contains("login refused alice"));
        dismiss();

        AppHarness.login("alice", "alice1");
        AppHarness.waitFor("the login", () -> Main.MORANGE.instance.isLoggedIn() && server.online.containsKey("alice"));
        assertEquals("alice", Config.get("DEFAULT_USER"));
        // the client info sent after login is answered by kind 5: a form with its title and link
        AppHarness.waitFor("the server's form", () -> AppHarness.screen() instanceof BaseForm && "Welcome to Pomelo".equals(((BaseForm) AppHarness.screen()).getTitle()));
        TextBlock link = (TextBlock) ((BaseForm) AppHarness.screen()).items.elementAt(0);
        assertEquals(server.httpBase + "/register", link.text);

        // a second phone logs in as alice
        Socket other = new Socket("127.0.0.1", server.tcpPort());
        ByteArrayOutputStream credentials = new ByteArrayOutputStream();
        StubServer.bytes(new DataOutputStream(credentials), StubServer.utf8("alice"));
        StubServer.bytes(new DataOutputStream(credentials), StubServer.utf8("alice1"));
        new StubServer.Record(StubServer.LOGIN, 0, 0, null, credentials.toByteArray()).write(new DataOutputStream(other.getOutputStream()));
        assertEquals(0, StubServer.Record.read(new DataInputStream(other.getInputStream())).payload[0]);
        assertEquals("Your account is logged in from another place.", message(LoginScreen.class));
        assertFalse(Main.MORANGE.instance.network.isOnline());
        other.close();
    }

    /** The text of the box that opens on a screen of the given type. */
    static String message(final Class<?> screen) throws Exception {
        AppHarness.waitFor("a box on " + screen.getSimpleName(), () -> screen.isInstance(AppHarness.screen()) && AppHarness.screen().dialog != null);
        return AppHarness.screen().dialog.text;
    }

    /** OK on the open box. */
    static void dismiss() {
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
    }
}
