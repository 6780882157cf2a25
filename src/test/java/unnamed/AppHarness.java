package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import stubserver.StubServer;

/**
 * Runs the stand-in server on free 127.0.0.1 ports and the app under MicroEmulator's headless device in this JVM
 * (one app a JVM: surefire forks a JVM for each test class), and drives the app as a user would.
 */
public final class AppHarness {
    public static StubServer server;
    /** The phone's storage (MicroEmulator keeps record stores under user.home): a fresh one unless a test names one. */
    public static File home;
    /** Config values (key, value ...) a fresh phone starts with: a user was here before, so no auto-registration. */
    public static String[] settings = {"LAST_USER", "alice"};

    private AppHarness() {
    }

    public static StubServer startServer() throws IOException {
        server = new StubServer(0, 0, new File("stubs/server/users.txt"));
        server.start();
        return server;
    }

    /** Starts the MIDlet with the shipped JAD, its server ports pointed at the running stand-in server. */
    public static void startApp(String... jadOverrides) throws Exception {
        Map<String, String> jad = new LinkedHashMap<String, String>();
        List<String> lines = Files.readAllLines(Paths.get("src/main/resources/Browser.jad"), StandardCharsets.UTF_8);
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0) jad.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        if (server != null) {
            jad.put("PORT", String.valueOf(server.tcpPort()));
            jad.put("HTTP_PORT", String.valueOf(server.httpPort()));
        }
        for (int i = 0; i + 1 < jadOverrides.length; i += 2) jad.put(jadOverrides[i], jadOverrides[i + 1]);
        File file = File.createTempFile("app", ".jad");
        file.deleteOnExit();
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : jad.entrySet()) out.write(e.getKey() + ": " + e.getValue() + "\n");
        out.close();
        if (home == null) home = freshPhone(settings);
        System.setProperty("user.home", home.getAbsolutePath());
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
                "--impl", "org.microemu.cldc.file.LocalFileSystem", "unnamed.Browser",
                "--propertiesjad", file.getAbsolutePath()});
        waitFor("the first screen", new Callable<Boolean>() {
            public Boolean call() {
                return CanvasScreen.instance != null && screen() != null;
            }
        });
    }

    /** A new storage folder whose Config record store holds the given values. */
    public static File freshPhone(String... values) throws Exception {
        File dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target/phones")), "phone").toFile();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        out.writeInt(values.length / 2);
        for (String v : values) out.writeUTF(v);
        RecordStoreImpl store = new RecordStoreImpl(new MemoryRecordStoreManager(), "Config");
        store.setOpen(true);
        store.addRecord(record.toByteArray(), 0, record.size());
        File suite = new File(dir, ".microemulator/suite-null");
        suite.mkdirs();
        DataOutputStream file = new DataOutputStream(new FileOutputStream(new File(suite, "Config.rs")));
        store.write(file);
        file.close();
        return dir;
    }

    public static ScreenHost canvas() {
        return (ScreenHost) CanvasScreen.instance;
    }

    /** The screen the user sees. */
    public static CanvasScreen screen() {
        return canvas().currentScreen;
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public static void waitForScreen(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(screen());
            }
        });
    }

    /** The server with no welcome form over the home page, then the app logged in as user. */
    public static StubServer startLoggedIn(String user, String password) throws Exception {
        startServer().handlers.put(18, (s, r) -> { });
        startApp();
        login(user, password);
        return server;
    }

    /** Fills the login form (as its text editor would) and presses Login on the left soft key. */
    public static void login(String user, String password) throws Exception {
        waitForScreen(LoginScreen.class);
        BaseForm form = (BaseForm) screen();
        int field = 0;
        for (int i = 0; i < form.items.size(); i++) {
            if (form.items.elementAt(i) instanceof TextItem) {
                ((TextItem) form.items.elementAt(i)).deliver(field++ == 0 ? user : password, null);
            }
        }
        press(CanvasScreen.SOFT_LEFT);
    }

    /** One key press and release on the canvas, as the phone's keypad gives it. */
    public static void press(int keyCode) {
        // held for a moment, as a finger does: after a direction key KeyRepeater waits for the release (or
        // 400 ms) before it takes the next press
        canvas().__keyPressed(keyCode);
        pause(60);
        canvas().__keyReleased(keyCode);
        pause(60);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
