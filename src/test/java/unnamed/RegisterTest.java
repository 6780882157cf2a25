/*
 * Starts the app with no settings at all against a StubServer, so it registers an account over
 * HTTP and shows it in a dialog. The user name is taken from the server's last event. The test
 * checks the dialog's text, that login holds until OK, and that the account is stored in Config
 * after login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import stubserver.StubServer;

/** A first start with no account at all registers one over HTTP, shows it and logs in with it. */
public class RegisterTest {
    @Test
    public void firstStartRegistersShowsTheAccountAndLogsIn() throws Exception {
        final StubServer server = AppHarness.startServer();
        AppHarness.settings = new String[0];
        AppHarness.startApp();
        AppHarness.waitFor("the new account", () -> AppHarness.screen().dialog != null && AppHarness.screen().dialog.text.startsWith("Please take note"));
        // The newest server event is the registration; the prefix is cut off to leave the user
        // name.
        final String user = server.events.get(server.events.size() - 1).substring("registered ".length());
        assertEquals("Please take note:\nUsername: " + user + "@pomelo.example\nPassword: " + server.users.get(user), AppHarness.screen().dialog.text);
        assertFalse("start-up waits for OK", Main.MORANGE.instance.isLoggedIn());
        LoginTest.dismiss();
        AppHarness.waitFor("the login", () -> Main.MORANGE.instance.isLoggedIn() && server.online.containsKey(user));
        assertEquals(user, Config.get("LAST_USER"));
        assertEquals(server.users.get(user), Config.get("PASSWORD_" + user));
    }
}
