package Main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import multime.FakeDisplay;
import multime.MultiME;

import unnamed.AboutScreen;
import unnamed.CanvasScreen;
import unnamed.Browser;
import unnamed.BrowserHost;
import unnamed.ComponentFactory;
import unnamed.Config;
import unnamed.DebugScreen;
import unnamed.Dialog;
import unnamed.ScreenHost;
import unnamed.LoginScreen;
import unnamed.NetworkSession;
import unnamed.PushInbox;
import unnamed.RegisterTask;
import unnamed.Service;
import unnamed.ServiceLocator;
import unnamed.StringUtil;
import unnamed.Strings;
import unnamed.UiAssets;

/**
 * The app's main object, created once by Browser.startApp and kept in instance; MIDlet calls on
 * it hand on to Browser.
 */
public class MORANGE {
    static {
        MultiME.classLoaded("MORANGE");
    }

    public static MORANGE instance;

    /** Written as "h1" when the app is destroyed. */
    public static Object savedState;

    public static boolean vibrateOnAlert;
    public static boolean lightOnAlert;
    public static boolean toneOnAlert;
    public static boolean soundOnAlert;

    /** The general settings. */
    public static Config settings = new Config();

    public FakeDisplay display;
    public Timer timer;

    /** The debug console is the log. */
    public DebugScreen logger;
    public String logTag = "";

    public String domain;
    public boolean showDomain;
    public boolean checkUsername;
    public boolean compactLayout;
    public boolean mediaEnabled = true;
    public boolean suspended;
    public boolean loggedIn;
    public boolean remoteSettings;
    public boolean emailLogin;
    public String username;
    public String password;
    public String accountId;
    public int imageSizeLimit = 800000;
    public long availableMemory = Runtime.getRuntime().freeMemory();

    private boolean started;

    public MORANGE() {
        // Static initialisers of Strings, ThemeColors, UiAssets, AboutScreen and Packet read these.
        instance = this;
        Browser.main = this;
        display = Browser.display;

        timer = new Timer();
        Strings.loadStrings();
        domain = getAppProperty("DefaultDomain");
        showDomain = "true".equals(getAppProperty("ShowDomain"));
        checkUsername = "true".equals(getAppProperty("CheckUsername"));

        ScreenHost canvas = new ScreenHost();
        CanvasScreen.instance = canvas;
        display.setCurrent(canvas);
        UiAssets.initFonts();

        AboutScreen splash = AboutScreen.getInstance();
        splash.setStatus(Strings.lookup("Loading"));
        splash.setLoading(false);

        logTag = getAppProperty("MIDlet-Name");
        logger = new DebugScreen();
        network = new NetworkSession();
        PushInbox.getInstance();
        loadComponents();

        started = true;
        splash.setLoading(true);
        // as the default user when its password is kept; a new account when there is none at
        // all (over the login screen, which stays if that fails); else the login screen
        username = Config.get("DEFAULT_USER");
        password = Config.get("PASSWORD_" + username);
        if (StringUtil.isEmpty(Config.get("LAST_USER"))) {
            LoginScreen.getInstance().show();
            new Thread(new RegisterTask()).start();
        } else {
            continueStartup(!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password));
        }
    }

    /** The end of start-up: the login screen, from which username logs in at once when login is set. */
    public void continueStartup(boolean login) {
        LoginScreen.getInstance().show();
        if (login) {
            new Thread() {
                public void run() {
                    reconnect(true);
                }
            }.start();
        }
    }

    public String getAppProperty(String key) {
        return Browser.instance.getAppProperty(key);
    }

    /** An app property, or def when the JAD has none. */
    public String getProperty(String key, String def) {
        return StringUtil.orDefault(getAppProperty(key), def);
    }

    public void destroyApp(boolean unconditional) {
        unloadComponents();
        Browser.exit();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Tells the user of something new (ms long): vibration, backlight, a tone and the sound
     * resource, as the alert settings ask.
     */
    public void notifyUser(int ms, boolean vibrate, boolean light, boolean tone, String sound) {
        logger.log("Alert " + ms);
        if (vibrate) {
            display.vibrate(ms);
        }
        if (light) {
            display.flashBacklight(ms);
        }
        try {
            if (tone) {
                Manager.playTone(72, ms / 4, 100);
            }
            InputStream in = sound == null ? null : getClass().getResourceAsStream(sound);
            if (in != null) {
                Player player = Manager.createPlayer(in, "audio/amr");
                player.start();
            }
        } catch (Exception e) {
            logger.log("Alert: " + e);
        }
    }

    /** The components, loaded by name at start-up (morange.component.<name>.I). */
    private static final String[] COMPONENTS = {"home", "chat", "community", "contact", "email", "files", "web"};

    /** The loaded components' factories, and the services they brought up. */
    private Vector factories = new Vector();
    public Vector services = new Vector();

    /** Brings each component up; one whose class is not there is left out. */
    private void loadComponents() {
        for (int i = 0; i < COMPONENTS.length; i++) {
            try {
                ComponentFactory factory = (ComponentFactory) Class.forName("morange.component." + COMPONENTS[i] + ".I").newInstance();
                factories.addElement(factory);
                Service service = factory.load();
                if (service != null) {
                    services.addElement(service);
                }
            } catch (ClassNotFoundException e) {
                logger.log("No component " + COMPONENTS[i]);
            } catch (Exception e) {
                logger.log("Component " + COMPONENTS[i] + ": " + e);
            }
        }
    }

    private void unloadComponents() {
        for (int i = 0; i < factories.size(); i++) {
            ((ComponentFactory) factories.elementAt(i)).unload();
        }
        factories.removeAllElements();
        services.removeAllElements();
    }

    public static final int LOGIN = 0, LOGOUT = 1, RESET = 2, MESSAGE = 3;

    /** Tells every loaded service of event (LOGIN ...); message goes with MESSAGE. */
    public void notifyServices(int event, String message) {
        for (int i = 0; i < services.size(); i++) {
            Service s = (Service) services.elementAt(i);
            switch (event) {
            case LOGIN:
                s.onLogin();
                break;
            case LOGOUT:
                s.onLogout();
                break;
            case RESET:
                s.onReset();
                break;
            case MESSAGE:
                s.onMessage(message);
                break;
            }
        }
    }

    /** The star key, while logged in: back to the home page. */
    public static void handleStarKey() {
        BrowserHost home = (BrowserHost) ServiceLocator.lookup("HomeInterface");
        if (home != null) {
            home.goHome();
        }
    }

    /** The socket session. */
    public NetworkSession network;
    /** ms between the receive loop's keep-alives. */
    public long timeout = 60000L;
    /** The server's HTTP port (JAD HTTP_PORT); the session's TCP port is the JAD's PORT. */
    public String port = getAppProperty("HTTP_PORT");
    public String userAgent = getAppProperty("MIDlet-Name") + "/" + getAppProperty("MIDlet-Version");
    /** The controller's login session (PacketDispatcher): the session while logged in, else null. */
    public NetworkSession loginSession;
    /** Sent with the client info (SysInfo kind 3). */
    public String vendorKey = getAppProperty("MIDlet-Vendor");
    public String productKey = getAppProperty("MIDlet-Name");
    public String rootUrl = "http://" + getAppProperty("SERVER") + ":" + port + "/";

    /**
     * Blocking: connects, logs in and starts the receive loop. A refusal or a failed connection is
     * shown on the current screen when showErrors is set.
     */
    public void login(String user, String password, boolean showErrors) {
        username = user;
        this.password = password;
        String error;
        try {
            error = network.login(user, password, "1".equals(Config.get("IS_VIP_" + user)));
        } catch (IOException e) {
            logger.log("Login: " + e);
            network.close();
            error = Strings.lookup("Unable to connect to server.") + " " + Strings.lookup("Please check network connection.");
        }
        if (error == null) {
            loggedIn = true;
            loginSession = network;
            // kept for auto-login at the next start
            Config.put("PASSWORD_" + user, password);
            AboutScreen.getInstance().sendRequest();
            notifyServices(LOGIN, null);
        } else if (showErrors) {
            CanvasScreen.instance.currentScreen.showMessage(error, 1);
        }
    }

    public void logout() {
        network.disconnect();
        loggedIn = false;
        loginSession = null;
        notifyServices(LOGOUT, null);
        LoginScreen.getInstance().show();
    }

    /** Logs in again as the last user, then shows the home page. */
    public void reconnect(boolean showErrors) {
        login(username, password, showErrors);
        if (loggedIn) {
            handleStarKey();
        }
    }

    /** Leaves the logged-in screens for the login screen (a kick). */
    public void closeScreen() {
        LoginScreen.getInstance().show();
    }

    /** A message box on the current screen; the box is returned for its text to change. */
    public Dialog showDialog(String text, int style) {
        CanvasScreen screen = CanvasScreen.instance.currentScreen;
        screen.showMessage(text, style);
        return screen.dialog;
    }

    public boolean isConnected() {
        return network.isOnline();
    }

    /** Nothing in the app restricts an account (EmailViewer asks before opening attachments). */
    public boolean isRestricted() {
        return false;
    }

    /** Brings the app's canvas back on the display (a link opened from another displayable). */
    public static void prepare() {
        instance.display.setCurrent(CanvasScreen.instance);
    }

    /** The name as the server knows it: lower case, without the domain. */
    public static String normalizeUsername(String user) {
        user = StringUtil.stripSuffix(user.trim().toLowerCase(), Strings.defaultDomain);
        return StringUtil.isEmpty(instance.domain) ? user : StringUtil.stripSuffix(user, instance.domain);
    }

    /** The user name with the domain, as shown to the user. */
    public String getFullUsername() {
        return StringUtil.isEmpty(domain) || username.indexOf('@') >= 0 ? username : username + domain;
    }

    public String getLoginName() {
        return username;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MORANGE");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        savedState = null;
    }
}
