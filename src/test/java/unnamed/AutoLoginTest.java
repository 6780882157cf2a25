package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubserver.StubServer;

/** The next start logs in by itself as the default user the last run saved on the phone. */
public class AutoLoginTest {
    @Test
    public void nextStartLogsInAsTheSavedDefaultUser() throws Exception {
        final StubServer server = AppHarness.startServer();
        AppHarness.home = AppHarness.freshPhone(AppHarness.settings);
        // the first run, in a JVM of its own (one app a JVM), on the same phone storage
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                AutoLoginTest.class.getName(), AppHarness.home.getPath(), "" + server.tcpPort(), "" + server.httpPort()).inheritIO().start();
        assertTrue(first.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, first.exitValue());
        assertEquals(1, Collections.frequency(server.events, "login alice"));

        AppHarness.startApp();
        AppHarness.waitFor("the auto-login", () -> Main.MORANGE.instance.isLoggedIn() && server.online.containsKey("alice"));
        assertEquals(2, Collections.frequency(server.events, "login alice"));
    }

    /** The first run: alice logs in from the login screen ("Auto login for me" is checked by default). */
    public static void main(String[] args) throws Exception {
        AppHarness.home = new File(args[0]);
        AppHarness.startApp("PORT", args[1], "HTTP_PORT", args[2]);
        AppHarness.login("alice", "alice1");
        AppHarness.waitFor("the login", () -> Main.MORANGE.instance.isLoggedIn());
        System.exit(0);
    }
}
