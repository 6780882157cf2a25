// Stand-in server part for the home component and the app's page engine: it serves app URLs (mohomepage:...)
// as pages and pushes home items (packet type NSI, 0x20) when a user's home items change.
// Page request (type 0x21, keyed): byte kind 1 get / 2 submit, bytes url; a submit then carries the form's
// fields to the end, each bytes name, bytes value. Answer (type 0x21, same key): byte kind 1, bytes url,
// blob page; or kind 0, bytes message.
// Page: bytes title, then items to the end, each a byte item type and a field list (a count byte, then that
// many byte tag, bytes value; ints are 4 bytes). Item types and their tags:
//   1 text/link  2 text, 3 url, 4 layout flags, 6 "submit" (the link sends the page's form)
//   2 text field 1 name, 2 text, 3 label, 5 max length     3 check box 'N' name, 2 text, 3 checked (1), 4 value
//   4 group (CollapsibleBlock) 3 type 1 start / 2 end, 4 title   5 spacer 1 width
//   6 date/time 'N' name, 2 label, 4 mode (1 date), 5 ms
//   7 choice (ChoiceItem) 1 name, 2 label, 5 choices   8 file data 1..20 the data   9 home entry 2 id, 3 title, 4 message, 5 url
//   10 image 1..20 its PNG bytes
// NSI (type 0x20, not keyed): byte kind 101 add (the app alerts) / 103 add or replace, then home entries as
// field lists to the end; kind 102 remove, then int ids to the end.
package stubserver;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomePages implements StubServer.Handler {
    public static final int PAGE = 0x21, NSI = 0x20, NAME = 'N';

    /** One item of a user's home page. */
    public static class Entry {
        public final int id;
        public final String title, message, url;

        public Entry(int id, String title, String message, String url) {
            this.id = id; this.title = title; this.message = message; this.url = url;
        }
    }

    /** A page being written. */
    public static class Page {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        public Page(String title) throws IOException {
            StubServer.bytes(out, StubServer.utf8(title));
        }

        /** An item: its type, then tag and value pairs. */
        public Page item(int type, Object... fields) throws IOException {
            out.write(type);
            fields(out, fields);
            return this;
        }

        public byte[] toBytes() {
            return bytes.toByteArray();
        }
    }

    /** A field list of tag and value pairs (String, Integer or byte[]). */
    public static void fields(DataOutputStream out, Object... fields) throws IOException {
        out.write(fields.length / 2);
        for (int i = 0; i < fields.length; i += 2) {
            out.write((Integer) fields[i]);
            Object v = fields[i + 1];
            StubServer.bytes(out, v instanceof String ? StubServer.utf8((String) v)
                    : v instanceof Integer ? new byte[] {(byte) ((int) v >> 24), (byte) ((int) v >> 16), (byte) ((int) v >> 8), (byte) (int) v}
                    : (byte[]) v);
        }
    }

    private final StubServer server;
    public final Map<String, List<Entry>> entries = new ConcurrentHashMap<>();
    /** The fields of each user's last submitted form. */
    public final Map<String, Map<String, String>> submitted = new ConcurrentHashMap<>();

    public HomePages(StubServer server) {
        this.server = server;
    }

    public void handle(StubServer.Session session, StubServer.Record record) throws IOException {
        if (server.web != null && server.web.page(session, record)) return;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        int kind = in.read();
        String url = StubServer.str(StubServer.bytes(in));
        Map<String, String> fields = new LinkedHashMap<>();
        while (kind == 2 && in.available() > 0) fields.put(StubServer.str(StubServer.bytes(in)), StubServer.str(StubServer.bytes(in)));
        if (kind == 2) submitted.put(session.user, fields);
        server.log("page " + session.user + " " + url + (kind == 2 ? " " + fields : ""));
        byte[] page = page(session.user, url, fields);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.write(page == null ? 0 : 1);
        StubServer.bytes(out, StubServer.utf8(page == null ? "Page not found." : url));
        if (page != null) {
            out.writeInt(page.length);
            out.write(page);
        }
        session.send(new StubServer.Record(StubServer.DATA, 0, PAGE, record.key, b.toByteArray()));
    }

    private byte[] page(String user, String url, Map<String, String> fields) throws IOException {
        if (url.startsWith("mohomepage:ShowHome")) {
            Page p = new Page("Home").item(1, 2, "Hello, " + user + "!", 4, 3);
            for (Entry e : home(user)) p.item(9, 2, e.id, 3, e.title, 4, e.message, 5, e.url);
            return p.toBytes();
        }
        if (url.startsWith("mohomepage:ShowSettings")) {
            return new Page("Settings").item(2, 1, "nick", 3, "Nickname", 2, user)
                    .item(6, NAME, "birthday", 2, "Birthday", 4, 1)
                    .item(3, NAME, "alerts", 2, "Sound alerts")
                    .item(3, NAME, "vibrate", 2, "Vibrate")
                    .item(1, 2, "Save", 3, "mohomepage:SaveSettings", 4, 3, 6, "submit")
                    .item(1, 2, "Chat accounts", 3, "moim:ShowAccountList", 4, 3).toBytes();
        }
        if (url.startsWith("mochatroom:") && server.rooms != null) {
            return server.rooms.page(user, url);
        }
        if (url.startsWith("mohomepage:SaveSettings")) {
            return new Page("Settings").item(1, 2, "Saved: " + fields, 4, 3).toBytes();
        }
        return null;
    }

    /** The user's home items: the components' links first. */
    public List<Entry> home(String user) {
        return entries.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>(Arrays.asList(
                new Entry(1, "Chat", "Instant messages", "moim:ShowMain"),
                new Entry(7, "Chat rooms", "Talk in rooms", "mochatroom:ShowRooms"),
                new Entry(2, "Email", "Your mailboxes", "moemail:ShowEmailList"),
                new Entry(3, "Web", "Browse the web", "moweb:ShowStartPage"),
                new Entry(6, "Contacts", "Your phone book", "native:contact"),
                new Entry(5, "Files", "Your file space", "mofiles:ShowMain"),
                new Entry(4, "Settings", "Your account", "moapp:mohomepage:ShowSettings"))));
    }

    /** Adds (alert) or replaces items of the user's home and pushes them to the app in one record. */
    public void put(String user, boolean alert, Entry... added) throws IOException {
        List<Entry> list = home(user);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(alert ? 101 : 103);
        for (Entry e : added) {
            list.removeIf(x -> x.id == e.id);
            list.add(e);
            fields(new DataOutputStream(b), 2, e.id, 3, e.title, 4, e.message, 5, e.url);
        }
        push(user, b.toByteArray());
    }

    /** Removes an item of the user's home and tells the app. */
    public void remove(String user, int id) throws IOException {
        home(user).removeIf(x -> x.id == id);
        push(user, new byte[] {102, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
    }

    private void push(String user, byte[] payload) throws IOException {
        server.log("nsi " + user + " " + payload[0]);
        StubServer.Session s = server.online.get(user);
        if (s != null) s.send(new StubServer.Record(StubServer.DATA, 0, NSI, null, payload));
    }
}
