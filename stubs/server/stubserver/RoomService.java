// Stand-in server part for the community component (chat rooms): packet type 14, the app's RoomPacket request. The
// rooms and their members are seeded; a member is online while logged in. Lines and pictures go to every other
// member logged in.
// App to server: byte kind, byte 0, then per kind
//   1   int 0, int room, byte type (0 text, 2 picture), bytes data    a line or a picture for the room
//   2   (nothing)        the user's rooms: a type-3 line for each (and the other members hear of the login)
//   11  int room         (keyed) the members: kind 11 under the same key, again whenever one logs in or out
// Server to app (keyed): byte kind, blob body:
//   1   int room, int 0, byte type, bytes data   type 0 "member TAB text", 2 picture bytes, 3 the room
//       described: TAB-separated id=, title=, status=, commands=label|url|label|url...
//   9   int room, byte members online
//   11  per member: bytes id, bytes name, byte online, byte action count, per action bytes label, blob url
// Pages (mochatroom: URLs asked through the page channel, see HomePages): ShowRoomInfo?id=,
// ViewPeerDetails?username=, Wave?room=&username= (a line to that member, and an answer page).
package stubserver;

import java.io.*;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class RoomService implements StubServer.Handler {
    public static final int TYPE = 14;

    public static class Room {
        public final int id;
        public final String title, status;
        public final List<String> members;

        Room(int id, String title, String status, String... members) {
            this.id = id; this.title = title; this.status = status; this.members = Arrays.asList(members);
        }
    }

    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** Lines and pictures passed on, and actions done: "room 1 alice: text", "room 1 alice picture N bytes", "wave bob>alice". */
    public final List<String> relayed = Collections.synchronizedList(new ArrayList<String>());
    /** The key of each user's last member-list request, by room. */
    private final Map<String, Map<Integer, String>> watching = new ConcurrentHashMap<>();
    private final StubServer server;
    private int keys;

    public RoomService(StubServer server) {
        this.server = server;
        rooms.put(1, new Room(1, "Lobby", "Everyone is welcome", "alice", "bob", "carol"));
        rooms.put(2, new Room(2, "Music", "Songs and bands", "alice", "carol"));
        server.onClose.add(s -> {
            if (s.user != null && !server.online.containsKey(s.user)) {
                watching.remove(s.user);
                presence(s.user);
            }
        });
    }

    public void handle(StubServer.Session session, StubServer.Record record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        int kind = in.read();
        in.read();
        String me = session.user;
        if (kind == 2) {
            for (Room r : rooms.values()) {
                if (r.members.contains(me)) send(session, 1, null, r.id, 3, StubServer.utf8("id=" + r.id + "\ttitle=" + r.title
                        + "\tstatus=" + r.status + "\tcommands=Members|mochatroom:ShowPeerList|Send a picture|mochatroom:SendPicture"
                        + "|Room info|mochatroom:ShowRoomInfo?id=" + r.id));
            }
            presence(me);
        } else if (kind == 11) {
            Room r = rooms.get(in.readInt());
            if (r == null || !r.members.contains(me)) return;
            watching.computeIfAbsent(me, u -> new ConcurrentHashMap<>()).put(r.id, record.key);
            members(session, r, record.key);
        } else if (kind == 1) {
            in.readInt();
            Room r = rooms.get(in.readInt());
            int type = in.read();
            byte[] data = StubServer.bytes(in);
            if (r == null || !r.members.contains(me) || data == null || (type != 0 && type != 2)) return;
            String line = "room " + r.id + " " + me + (type == 0 ? ": " + StubServer.str(data) : " picture " + data.length + " bytes");
            relayed.add(line);
            server.log(line);
            for (String m : r.members) {
                StubServer.Session s = server.online.get(m);
                if (s != null && s != session) send(s, 1, null, r.id, type, type == 0 ? StubServer.utf8(me + "\t" + StubServer.str(data)) : data);
            }
        }
    }

    /** user logged in or out: the rooms' other members get the count online and, if they look at it, the member list. */
    private void presence(String user) {
        for (Room r : rooms.values()) {
            if (!r.members.contains(user)) continue;
            int online = 0;
            for (String m : r.members) if (server.online.containsKey(m)) online++;
            for (String m : r.members) {
                StubServer.Session s = server.online.get(m);
                if (s == null || m.equals(user)) continue;
                send(s, 9, null, r.id, online);
                String key = watching.getOrDefault(m, Collections.emptyMap()).get(r.id);
                if (key != null) members(s, r, key);
            }
        }
    }

    /** Kind 11: the room's members with their online state; an online member other than the asker has two actions. */
    private void members(StubServer.Session to, Room r, String key) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            for (String m : r.members) {
                boolean online = server.online.containsKey(m);
                StubServer.bytes(out, StubServer.utf8(m));
                StubServer.bytes(out, StubServer.utf8(m));
                out.write(online ? 1 : 0);
                boolean actions = online && !m.equals(to.user);
                out.write(actions ? 2 : 0);
                if (actions) {
                    action(out, "View profile", "mochatroom:ViewPeerDetails?username=" + m);
                    action(out, "Wave", "mochatroom:Wave?room=" + r.id + "&username=" + m);
                }
            }
            send(to, 11, key, b.toByteArray());
        } catch (IOException e) {
            to.close();
        }
    }

    private static void action(DataOutputStream out, String label, String url) throws IOException {
        StubServer.bytes(out, StubServer.utf8(label));
        byte[] u = StubServer.utf8(url);
        out.writeInt(u.length);
        out.write(u);
    }

    /** Kind 1 (room, 0, type, bytes data) or 9 (room, byte count). */
    private void send(StubServer.Session to, int kind, String key, int room, int type, byte[] data) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeInt(room);
            out.writeInt(0);
            out.write(type);
            StubServer.bytes(out, data);
            send(to, kind, key, b.toByteArray());
        } catch (IOException e) {
            to.close();
        }
    }

    private void send(StubServer.Session to, int kind, String key, int room, int count) {
        send(to, kind, key, new byte[] {(byte) (room >> 24), (byte) (room >> 16), (byte) (room >> 8), (byte) room, (byte) count});
    }

    private void send(StubServer.Session to, int kind, String key, byte[] body) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.write(kind);
            out.writeInt(body.length);
            out.write(body);
            to.send(new StubServer.Record(StubServer.DATA, 0, TYPE, key != null ? key : "R" + nextKey(), b.toByteArray()));
        } catch (IOException e) {
            to.close();
        }
    }

    private synchronized int nextKey() {
        return ++keys;
    }

    /** The mochatroom: pages, or null. */
    public byte[] page(String user, String url) throws IOException {
        Map<String, String> q = new HashMap<>();
        int mark = url.indexOf('?');
        for (String pair : mark < 0 ? new String[0] : url.substring(mark + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String name = q.get("username");
        Room r = rooms.get(Integer.parseInt(q.getOrDefault(q.containsKey("id") ? "id" : "room", "0")));
        if (url.startsWith("mochatroom:ShowRoomInfo") && r != null) {
            return new HomePages.Page(r.title).item(1, 2, r.status + ". Members: " + String.join(", ", r.members), 4, 3).toBytes();
        }
        if (url.startsWith("mochatroom:ViewPeerDetails") && server.users.containsKey(name)) {
            StringBuilder in = new StringBuilder();
            for (Room x : rooms.values()) if (x.members.contains(name)) in.append(in.length() > 0 ? ", " : "").append(x.title);
            return new HomePages.Page(name).item(1, 2, name + " is " + (server.online.containsKey(name) ? "online" : "offline")
                    + ". Rooms: " + in, 4, 3).toBytes();
        }
        if (url.startsWith("mochatroom:Wave") && r != null && r.members.contains(user) && r.members.contains(name)) {
            relayed.add("wave " + user + ">" + name);
            server.log("wave " + user + ">" + name);
            StubServer.Session s = server.online.get(name);
            if (s != null) send(s, 1, null, r.id, 0, StubServer.utf8(user + "\twaves at you"));
            return new HomePages.Page(r.title).item(1, 2, "You waved at " + name + ".", 4, 3).toBytes();
        }
        return null;
    }
}
