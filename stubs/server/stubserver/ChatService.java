// Stand-in server part for the chat component (instant messages): packet type 17, the app's ChatPacket. Every user
// has chat contacts (the users the server knows, so the seeded users know each other); a user is online in chat from
// signing in (kind 6) until the session ends. Lines and pictures go from one signed-in user to the other.
// Payload: byte kind, then per kind (an item = the app's ChatEntry: byte count, then count fields of byte key, byte
// type and a value: type 0 one byte, 1 bytes (UTF-8 text), 2 blob; keys 0 user name, 2 online 0/1, 3 shown name,
// 4 picture data):
//   app to server  1 item from, item to, bytes text   a line            6 (nothing)  sign in, asks for the contacts
//                  7 (nothing)  asks for the chat accounts             11 item to with the picture   a picture
//   server to app  1 item from, item to, bytes text   a line            6 items       the contacts, with online state
//                  2 items       contacts now online                    3 items       contacts now offline
//                  7 items       the user's chat accounts              10 item from with the picture, byte 1
package stubserver;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class ChatService implements StubServer.Handler {
    public static final int TYPE = 17;
    public static final int ID = 0, ONLINE = 2, NAME = 3, PICTURE = 4;

    /** Lines and pictures the server passed on: "from>to text" or "from>to picture N bytes". */
    public final List<String> relayed = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, StubServer.Session> signedIn = new ConcurrentHashMap<>();
    private final StubServer server;

    public ChatService(StubServer server) {
        this.server = server;
        server.onClose.add(this::left);
    }

    /** The user's chat contacts: every other user the server knows. */
    public List<String> contacts(String user) {
        List<String> list = new ArrayList<>(new TreeSet<>(server.users.keySet()));
        list.remove(user);
        return list;
    }

    public void handle(StubServer.Session session, StubServer.Record record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        int kind = in.read();
        String me = session.user;
        if (kind == 6) {
            signedIn.put(me, session);
            List<Map<Integer, Object>> roster = new ArrayList<>();
            for (String c : contacts(me)) roster.add(item(c));
            send(session, 6, roster, null);
            push(me, 2);
        } else if (kind == 7) {
            send(session, 7, Collections.singletonList(item(me)), null);
        } else if (kind == 1) {
            readItem(in);
            String to = (String) readItem(in).get(ID);
            String text = StubServer.str(StubServer.bytes(in));
            StubServer.Session target = signedIn.get(to);
            if (target == null || !contacts(me).contains(to)) {
                send(session, 3, Collections.singletonList(item(to)), null);
                return;
            }
            relayed.add(me + ">" + to + " " + text);
            server.log("chat " + me + ">" + to + " " + text);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            writeItem(out, item(me));
            writeItem(out, item(to));
            StubServer.bytes(out, StubServer.utf8(text));
            send(target, 1, Collections.<Map<Integer, Object>>emptyList(), b.toByteArray());
        } else if (kind == 11) {
            Map<Integer, Object> to = readItem(in);
            StubServer.Session target = signedIn.get(to.get(ID));
            byte[] picture = (byte[]) to.get(PICTURE);
            if (target == null || picture == null) {
                send(session, 3, Collections.singletonList(item((String) to.get(ID))), null);
                return;
            }
            relayed.add(me + ">" + to.get(ID) + " picture " + picture.length + " bytes");
            server.log("chat picture " + me + ">" + to.get(ID) + " " + picture.length);
            Map<Integer, Object> from = item(me);
            from.put(PICTURE, picture);
            send(target, 10, Collections.singletonList(from), new byte[] {1});
        }
    }

    /** A session ended: its user is offline for the contacts. */
    private void left(StubServer.Session session) {
        if (session.user != null && signedIn.remove(session.user, session)) push(session.user, 3);
    }

    /** Tells the signed-in contacts of user that user came online (kind 2) or went offline (kind 3). */
    private void push(String user, int kind) {
        for (String c : contacts(user)) {
            StubServer.Session s = signedIn.get(c);
            if (s != null) send(s, kind, Collections.singletonList(item(user)), null);
        }
    }

    /** An item for user: name, shown name and online state. */
    private Map<Integer, Object> item(String user) {
        Map<Integer, Object> item = new TreeMap<>();
        item.put(ID, user);
        item.put(NAME, user);
        item.put(ONLINE, (byte) (signedIn.containsKey(user) ? 1 : 0));
        return item;
    }

    private void send(StubServer.Session to, int kind, List<Map<Integer, Object>> items, byte[] tail) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.write(kind);
            for (Map<Integer, Object> item : items) writeItem(out, item);
            if (tail != null) out.write(tail);
            to.send(new StubServer.Record(StubServer.DATA, 0, TYPE, null, b.toByteArray()));
        } catch (IOException e) {
            to.close();
        }
    }

    public static Map<Integer, Object> readItem(DataInputStream in) throws IOException {
        Map<Integer, Object> item = new TreeMap<>();
        for (int n = in.read(); n > 0; n--) {
            int key = in.read(), type = in.read();
            if (type == 0) {
                item.put(key, in.readByte());
            } else if (type == 1) {
                item.put(key, StubServer.str(StubServer.bytes(in)));
            } else {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                item.put(key, data);
            }
        }
        return item;
    }

    public static void writeItem(DataOutputStream out, Map<Integer, Object> item) throws IOException {
        out.write(item.size());
        for (Map.Entry<Integer, Object> e : item.entrySet()) {
            out.write(e.getKey());
            Object v = e.getValue();
            if (v instanceof Byte) {
                out.write(0);
                out.write((Byte) v);
            } else if (v instanceof String) {
                out.write(1);
                StubServer.bytes(out, StubServer.utf8((String) v));
            } else {
                out.write(2);
                out.writeInt(((byte[]) v).length);
                out.write((byte[]) v);
            }
        }
    }
}
