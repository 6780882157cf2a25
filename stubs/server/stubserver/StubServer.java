// Stand-in for the app's server: its socket session and its HTTP calls, on 127.0.0.1, with all state
// in memory. Start: java -cp target/classes stubserver.StubServer <tcpPort> <httpPort> [users file]
// (users file default stubs/server/users.txt: user:password lines). The app finds it through the JAD
// properties SERVER (and SERVER_VIP), PORT (the TCP port) and HTTP_PORT.
//
// Session framing, both directions (the app's NetworkSession and DataIO): a record is an int N, then
// N bytes:  byte code   0 data, 1 ack, 2 login, 5 kick
//           byte flags  bit 0: notify the user (server to app) / the sender's mode (app to server; a page
//                       request's is the image quality, 0 to 2)
//           int type    packet type of a data record (18 system info, 14 community, 0x20 home, ...)
//           bytes key   the record's key, echoed by its ack (none: length 0xFFFF)
//           payload     the rest: the packet's own layout, first byte its kind
// int = 4 bytes, high byte first; bytes = 2-byte unsigned length, then the data (0xFFFF = null);
// blob = int length, then the data (-1 = null); strings are UTF-8.
// Login: the app sends code 2 with payload bytes user, bytes password; the server answers code 2 with
// byte status (0 = logged in) and bytes text (the account id, or the refusal shown to the user).
// Ack: code 1 with the key of a keyed data record received; code 1 with no key is a keep-alive.
// Kick: code 5 with a byte reason (1 logged in from another place, 2 maintenance); the link is closed.
// Type 18 (system info): the server pings with kind 0; it answers kind 3 (client info) with kind 5,
// bytes title and blob link.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public class StubServer {
    public static final int DATA = 0, ACK = 1, LOGIN = 2, KICK = 5;

    /** One record of the session. */
    public static class Record {
        public int code, flags, type;
        public String key;
        public byte[] payload = new byte[0];

        public Record(int code, int flags, int type, String key, byte[] payload) {
            this.code = code; this.flags = flags; this.type = type; this.key = key; this.payload = payload;
        }

        public static Record read(DataInputStream in) throws IOException {
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            DataInputStream b = new DataInputStream(new ByteArrayInputStream(body));
            Record r = new Record(b.read(), b.read(), b.readInt(), str(bytes(b)), null);
            r.payload = new byte[b.available()];
            b.readFully(r.payload);
            return r;
        }

        public void write(DataOutputStream out) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(body);
            b.write(code); b.write(flags); b.writeInt(type);
            bytes(b, key == null ? null : key.getBytes(StandardCharsets.UTF_8));
            b.write(payload);
            out.writeInt(body.size());
            body.writeTo(out);
            out.flush();
        }
    }

    public static byte[] bytes(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        if (n == 0xFFFF) return null;
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    public static void bytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeShort(b == null ? 0xFFFF : b.length);
        if (b != null) out.write(b);
    }

    public static String str(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Handles the data records of one packet type. */
    public interface Handler {
        void handle(Session session, Record record) throws IOException;
    }

    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, Integer> accounts = new ConcurrentHashMap<>();
    public final Map<String, Session> online = new ConcurrentHashMap<>();
    public final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    /** Told of every session that ends (after the user's login, if any). */
    public final List<java.util.function.Consumer<Session>> onClose = new CopyOnWriteArrayList<>();
    /** What the server got and did, one line each (also printed). */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final String httpBase;
    public PushService push;
    private final ServerSocket listener;
    public final HttpServer http;
    /** The web component's part: fetched pages, uploads, channels (WebPages). */
    public WebPages web;
    /** The community's part: rooms, their lines, members and pages (RoomService). */
    public RoomService rooms;
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();

    public StubServer(int tcpPort, int httpPort, File usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0 && !line.startsWith("#")) addUser(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        listener = new ServerSocket(tcpPort, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        httpBase = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/register5", ex -> answer(ex, "text/plain", httpBase + "/register"));
        http.createContext("/regweb", ex -> answer(ex, "text/plain", httpBase + "/register"));
        http.createContext("/register", this::register);
        http.createContext("/push", push = new PushService(this));
        handlers.put(18, this::sysInfo);
        handlers.put(WebPages.CHANNEL, web = new WebPages(this));
        handlers.put(SmsReports.TYPE, new SmsReports(this));
        handlers.put(HomePages.PAGE, new HomePages(this));
        handlers.put(FileSpace.TYPE, new FileSpace(this));
        handlers.put(ChatService.TYPE, new ChatService(this));
        handlers.put(RoomService.TYPE, rooms = new RoomService(this));
        handlers.put(EmailService.TYPE, new EmailService(this));
    }

    public int tcpPort() { return listener.getLocalPort(); }

    public int httpPort() { return http.getAddress().getPort(); }

    public void start() {
        http.start();
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    new Session(listener.accept()).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "accept");
        accept.setDaemon(true);
        accept.start();
        pinger.scheduleAtFixedRate(() -> {
            for (Session s : online.values()) s.sendSysInfo(null, new byte[] {0});
        }, 30, 30, TimeUnit.SECONDS);
        log("listening tcp " + tcpPort() + " http " + httpPort());
    }

    public void stop() throws IOException {
        pinger.shutdownNow();
        http.stop(0);
        listener.close();
        for (Session s : online.values()) s.close();
    }

    public void log(String line) {
        events.add(line);
        System.out.println("stub: " + line);
    }

    public synchronized void addUser(String user, String password) {
        users.put(user, password);
        accounts.putIfAbsent(user, 1000 + accounts.size());
    }

    /** Kicks the user's session with a reason (1 another login, 2 maintenance). */
    public void kick(String user, int reason) {
        Session s = online.get(user);
        if (s != null) s.kick(reason);
    }

    /** Type 18: pings need nothing; client info (kind 3) is answered with kind 5, title and link. */
    private void sysInfo(Session session, Record record) throws IOException {
        int kind = record.payload.length > 0 ? record.payload[0] : -1;
        if (kind != 3) return;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload, 2, record.payload.length - 2));
        log("client info " + session.user + " " + str(bytes(in)));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.write(5);
        bytes(out, utf8("Welcome to Pomelo"));
        byte[] link = utf8(httpBase + "/register");
        out.writeInt(link.length);
        out.write(link);
        session.sendSysInfo(record.key, b.toByteArray());
    }

    /** GET: the web sign-up page; POST a=gen: a generated account (lines r, e, p); POST a=new: u, p chosen. */
    private void register(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            answer(ex, "text/html", "<html><body><form method=\"post\" action=\"/register\"><input type=\"hidden\" name=\"a\" value=\"new\"/>"
                    + "Username <input name=\"u\"/> Password <input name=\"p\" type=\"password\"/> <input type=\"submit\" value=\"Register\"/></form></body></html>");
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        for (int c; (c = in.read()) >= 0; ) body.write(c);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String user = form.get("u"), password = form.get("p");
        synchronized (this) {
            if ("gen".equals(form.get("a"))) {
                do user = "user" + (1000 + new Random().nextInt(9000)); while (users.containsKey(user));
                password = Integer.toString(100000 + new Random().nextInt(900000));
            } else if (!"new".equals(form.get("a")) || user == null || password == null || !user.matches("[a-z][a-z0-9_.]{2,31}") || users.containsKey(user)) {
                log("register refused " + form);
                answer(ex, "text/plain", "r=1\r\n");
                return;
            }
            addUser(user, password);
        }
        log("registered " + user);
        answer(ex, "text/plain", "r=0\r\ne=" + user + "\r\np=" + password + "\r\n");
    }

    private static void answer(HttpExchange ex, String type, String body) throws IOException {
        byte[] b = utf8(body);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** One app connection. */
    public class Session extends Thread {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        public String user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            setDaemon(true);
        }

        public void run() {
            try {
                while (true) {
                    Record r = Record.read(in);
                    if (r.code == LOGIN) {
                        login(r);
                    } else if (user == null) {
                        break;
                    } else if (r.code == ACK) {
                        if (r.key != null) log("ack " + user + " " + r.key);
                    } else if (r.code == DATA) {
                        log("data " + user + " type " + r.type + " kind " + (r.payload.length > 0 ? r.payload[0] : -1) + " key " + r.key);
                        if (r.key != null) send(new Record(ACK, 0, 0, r.key, new byte[0]));
                        Handler h = handlers.get(r.type);
                        if (h != null) h.handle(this, r);
                    }
                }
            } catch (IOException e) {
                // the app left
            }
            close();
        }

        private void login(Record r) throws IOException {
            DataInputStream p = new DataInputStream(new ByteArrayInputStream(r.payload));
            String name = str(bytes(p)), password = str(bytes(p));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream answer = new DataOutputStream(b);
            if (name == null || password == null || !password.equals(users.get(name))) {
                log("login refused " + name);
                answer.write(1);
                bytes(answer, utf8("Wrong username or password."));
                send(new Record(LOGIN, 0, 0, null, b.toByteArray()));
                return;
            }
            user = name;
            Session previous = online.put(name, this);
            if (previous != null) previous.kick(1);
            log("login " + name);
            answer.write(0);
            bytes(answer, utf8(String.valueOf(accounts.get(name))));
            send(new Record(LOGIN, 0, 0, null, b.toByteArray()));
        }

        public void sendSysInfo(String key, byte[] payload) {
            try {
                send(new Record(DATA, 0, 18, key, payload));
            } catch (IOException e) {
                close();
            }
        }

        public synchronized void send(Record r) throws IOException {
            r.write(out);
        }

        void kick(int reason) {
            log("kick " + user + " " + reason);
            try {
                send(new Record(KICK, 0, 0, null, new byte[] {(byte) reason}));
                // the app reads to the kick and may still ack what came before it; it closes the link
                socket.shutdownOutput();
            } catch (IOException e) {
                close();
            }
        }

        public void close() {
            if (user != null) online.remove(user, this);
            for (java.util.function.Consumer<Session> listener : onClose) listener.accept(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StubServer <tcpPort> <httpPort> [users file]");
            System.exit(2);
        }
        new StubServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                new File(args.length > 2 ? args[2] : "stubs/server/users.txt")).start();
    }
}
