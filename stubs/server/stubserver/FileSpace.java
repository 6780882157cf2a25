// Stand-in server part for the files component: a file space per user (a folder tree in memory) and a shared
// "public" space that holds links to users' files. Packet type 6, keyed; the answer has the request's key.
// Request (the app's FileReply): bytes command, then its arguments, each bytes (UTF-8). Answer: bytes command, then
//   "ls -root"                      blob of records: bytes name, bytes base, bytes info, bytes limit (null: the
//                                   user's own space)
//   "ls" id                         blob of entries: bytes id, byte flags (bit 0 folder), int modified (s),
//                                   int size, bytes name, bytes base
//   "getPartial" id offset length   byte status; status 0: blob data (at most length bytes from offset)
//   "getPartial -c" ... width       the same, with a picture scaled down to width and sent as JPEG
//   "ln" id                         byte status: links the user's file into the public space
//   "quota"                         int used, int limit (bytes), int files, int file limit
// An id is the space's base (the user's name, or "public") and the path in it: "alice/Photos/sky.jpg".
// Status: 0 done, 1 invalid file, 2 not found, 3 denied, 4 failed, 5 quota exceeded.
// What pages upload (WebPages) is kept in the user's Uploads folder.
package stubserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class FileSpace implements StubServer.Handler {
    public static final int TYPE = 6;
    public static final String PUBLIC = "public";
    public static final int LIMIT = 1 << 20, FILE_LIMIT = 100;

    /** A folder (children) or a file (data). */
    public static class Node {
        public final String name;
        public final TreeMap<String, Node> children;
        public byte[] data;
        public long modified = System.currentTimeMillis();

        Node(String name, boolean folder) {
            this.name = name;
            children = folder ? new TreeMap<String, Node>() : null;
        }
    }

    private final Map<String, Node> spaces = new ConcurrentHashMap<>();
    private final StubServer server;

    public FileSpace(StubServer server) {
        this.server = server;
    }

    /** Keeps what a page uploaded in the user's Uploads folder: its id, or null over quota. */
    public String upload(String user, String name, String contentType, byte[] data) {
        name = name == null ? "" : name.substring(name.indexOf(':') + 1).replace('/', '_');
        if (name.isEmpty()) name = "upload" + System.currentTimeMillis() + (String.valueOf(contentType).endsWith("wav") ? ".wav" : ".jpg");
        return put(user, "Uploads/" + name, data);
    }

    /** The user's space, made with a Documents, a Music and a Photos folder on first use. */
    public synchronized Node space(String user) {
        Node root = spaces.get(user);
        if (root == null) {
            spaces.put(user, root = new Node(user, true));
            if (!PUBLIC.equals(user)) {
                folder(root, "Photos");
                file(folder(root, "Documents"), "welcome.txt", StubServer.utf8("Welcome to your file space, " + user + ".\n"));
                file(folder(root, "Music"), "tone.wav", tone());
            }
        }
        return root;
    }

    /** Half a second of a 440 Hz tone as WAV (8 kHz, 16 bit, mono). */
    private static byte[] tone() {
        byte[] pcm = new byte[8000];
        for (int i = 0; i < pcm.length / 2; i++) {
            int sample = (int) (Math.sin(2 * Math.PI * 440 * i / 8000.0) * 4000);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000f, 16, 1, true, false), pcm.length / 2),
                    AudioFileFormat.Type.WAVE, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Node folder(Node parent, String name) {
        Node n = parent.children.get(name);
        if (n == null) parent.children.put(name, n = new Node(name, true));
        return n;
    }

    private static void file(Node parent, String name, byte[] data) {
        Node n = new Node(name, false);
        n.data = data;
        parent.children.put(name, n);
    }

    /** Stores a file at path (folders made as needed) in the user's space; the file's id, or null over quota. */
    public synchronized String put(String user, String path, byte[] data) {
        long[] use = usage(space(user));
        if (use[0] + data.length > LIMIT || use[1] >= FILE_LIMIT) return null;
        Node parent = space(user);
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1; i++) parent = folder(parent, parts[i]);
        file(parent, parts[parts.length - 1], data);
        return user + "/" + path;
    }

    /** The node of an id the user may read (own space or public), or null. */
    public synchronized Node find(String user, String id) {
        if (id == null) return null;
        String[] parts = id.split("/");
        if (!parts[0].equals(user) && !parts[0].equals(PUBLIC)) return null;
        Node n = space(parts[0]);
        for (int i = 1; i < parts.length && n != null; i++) n = n.children == null ? null : n.children.get(parts[i]);
        return n;
    }

    /** Bytes and files in a tree. */
    private static long[] usage(Node n) {
        if (n.children == null) return new long[] {n.data.length, 1};
        long[] sum = new long[2];
        for (Node c : n.children.values()) {
            long[] u = usage(c);
            sum[0] += u[0];
            sum[1] += u[1];
        }
        return sum;
    }

    public void handle(StubServer.Session session, StubServer.Record record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        String command = StubServer.str(StubServer.bytes(in));
        List<String> args = new ArrayList<>();
        while (in.available() > 0) args.add(StubServer.str(StubServer.bytes(in)));
        String user = session.user;
        server.log("files " + user + " " + command + " " + args);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        StubServer.bytes(out, StubServer.utf8(command));
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(section);
        if ("ls -root".equals(command)) {
            record(s, "", user, "", null);
            record(s, "Public", PUBLIC, "Files shared by all users", "Shared");
            blob(out, section.toByteArray());
        } else if ("ls".equals(command)) {
            String id = args.isEmpty() ? user : args.get(0);
            Node dir = find(user, id);
            synchronized (this) {
                for (Node c : dir == null || dir.children == null ? Collections.<Node>emptyList() : dir.children.values()) {
                    StubServer.bytes(s, StubServer.utf8(id + "/" + c.name));
                    s.write(c.children != null ? 1 : 0);
                    s.writeInt((int) (c.modified / 1000));
                    s.writeInt(c.data == null ? 0 : c.data.length);
                    StubServer.bytes(s, StubServer.utf8(c.name));
                    StubServer.bytes(s, StubServer.utf8(id.split("/")[0]));
                }
            }
            blob(out, section.toByteArray());
        } else if (command.startsWith("getPartial")) {
            Node n = args.size() < 3 ? null : find(user, args.get(0));
            byte[] data = n == null || n.data == null ? null : n.data;
            if (data != null && command.endsWith(" -c") && args.size() > 3) data = scaled(data, Integer.parseInt(args.get(3)));
            int offset = args.size() < 3 ? 0 : Integer.parseInt(args.get(1)), length = args.size() < 3 ? 0 : Integer.parseInt(args.get(2));
            out.write(args.size() < 3 || offset < 0 || length < 0 ? 1 : n == null ? 2 : data == null ? 1 : 0);
            if (data != null && offset >= 0 && length >= 0) {
                offset = Math.min(offset, data.length);
                blob(out, Arrays.copyOfRange(data, offset, (int) Math.min(data.length, (long) offset + length)));
            }
        } else if ("ln".equals(command)) {
            out.write(link(user, args.isEmpty() ? null : args.get(0)));
        } else if ("quota".equals(command)) {
            long[] use;
            synchronized (this) {
                use = usage(space(user));
            }
            out.writeInt((int) use[0]);
            out.writeInt(LIMIT);
            out.writeInt((int) use[1]);
            out.writeInt(FILE_LIMIT);
        }
        session.send(new StubServer.Record(StubServer.DATA, 0, TYPE, record.key, b.toByteArray()));
    }

    private static void record(DataOutputStream s, String name, String base, String info, String limit) throws IOException {
        StubServer.bytes(s, StubServer.utf8(name));
        StubServer.bytes(s, StubServer.utf8(base));
        StubServer.bytes(s, StubServer.utf8(info));
        StubServer.bytes(s, limit == null ? null : StubServer.utf8(limit));
    }

    private static void blob(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    /** Puts the user's own file into the public space, under the user's name. */
    private synchronized int link(String user, String id) {
        Node n = id == null || !id.startsWith(user + "/") ? null : find(user, id);
        if (n == null) return id == null || id.startsWith(user + "/") ? 2 : 3;
        if (n.data == null) return 1;
        folder(space(PUBLIC), user).children.put(n.name, n);
        server.log("ln " + id);
        return 0;
    }

    /** A picture no wider than width, as JPEG; anything else as it is. */
    private static byte[] scaled(byte[] data, int width) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null || image.getWidth() <= width || width <= 0) return data;
            int height = Math.max(1, image.getHeight() * width / image.getWidth());
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpeg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }
}
