// Stand-in server part for the email component: packet type 16, the app's EmailPacket. Every user has a mailbox,
// user + DOMAIN (the JAD's DefaultDomain), that starts with a welcome message, and one email account (that
// address, status 0). Mail sent from the app goes to the mailboxes of the users it is addressed to (To, Cc and
// Bcc), and is pushed to them when they are logged in. Bodies longer than CUT characters go out cut; kind 3 gives
// the whole body.
// Payload: byte kind, then per kind (a message: bytes id, bytes mailbox, bytes subject, int date high, int date
// low, byte status, the sender, To, Cc and Bcc (byte count, then contacts), the attachments (byte count, then
// bytes id, bytes name, int size), bytes text, int full length; a contact: bytes address, bytes name):
//   app to server  1 message                 send; answered with kind 1, byte status (0 sent, 1 no such user)
//                  2 bytes id, message       send with the attachments of the user's message id; answer kind 2
//                  3 bytes mailbox, bytes id, int offset, int length   answered with kind 3, blob of (bytes
//                                            mailbox, bytes id, bytes text, int full length)
//                  4 bytes mailbox, bytes id delete                    8 bytes user   the email accounts
//                 11 int first, int count    the list: kind 101 per message (newest first), then kind 104, int
//                                            number of messages; all under the request's key
//   server to app  8 accounts: bytes name, byte 2, byte 1 (tag) byte 0 (protocol), byte 5 (tag) byte status
//                101 blob of a message (new mail: no key)
// Answers carry the request's key.
package stubserver;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmailService implements StubServer.Handler {
    public static final int TYPE = 16;
    public static final String DOMAIN = "@pomelo.example";
    public static final int CUT = 200;

    public static class Contact {
        public String address, name;

        public Contact(String address, String name) {
            this.address = address;
            this.name = name;
        }
    }

    /** A message in a mailbox. */
    public static class Mail {
        public String id, mailbox, subject, text;
        public long date;
        public Contact from;
        public List<Contact> to = new ArrayList<>(), cc = new ArrayList<>(), bcc = new ArrayList<>();
        /** id, name, size (Integer) */
        public List<Object[]> attachments = new ArrayList<>();
    }

    /** The mailboxes by user, newest message last. */
    public final Map<String, List<Mail>> mailboxes = new ConcurrentHashMap<>();
    /** The email accounts by user: address and status. */
    public final Map<String, Map<String, Integer>> accounts = new ConcurrentHashMap<>();
    private final StubServer server;
    private int lastId;

    public EmailService(StubServer server) {
        this.server = server;
    }

    /** The user's mailbox, made with the welcome message on first use. */
    public synchronized List<Mail> mailbox(String user) {
        List<Mail> box = mailboxes.get(user);
        if (box == null) {
            mailboxes.put(user, box = new CopyOnWriteArrayList<>());
            Mail m = new Mail();
            m.from = new Contact("postmaster" + DOMAIN, "Pomelo");
            m.to.add(new Contact(user + DOMAIN, user));
            m.subject = "Welcome";
            StringBuilder text = new StringBuilder("Welcome to Pomelo Mail, " + user + ".");
            for (int i = 1; i <= 6; i++) text.append("\nLine ").append(i).append(" of this message, which is longer than the part sent first.");
            m.text = text.toString();
            FileSpace files = (FileSpace) server.handlers.get(FileSpace.TYPE);
            FileSpace.Node file = files == null ? null : files.find(user, user + "/Documents/welcome.txt");
            if (file != null) m.attachments.add(new Object[] {user + "/Documents/welcome.txt", "welcome.txt", file.data.length});
            deliver(user, m);
        }
        return box;
    }

    public Map<String, Integer> accounts(String user) {
        return accounts.computeIfAbsent(user, u -> {
            Map<String, Integer> a = new TreeMap<>();
            a.put(u + DOMAIN, 0);
            return a;
        });
    }

    public void handle(StubServer.Session session, StubServer.Record record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        int kind = in.read();
        String me = session.user;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        if (kind == 1 || kind == 2) {
            String ref = kind == 2 ? StubServer.str(StubServer.bytes(in)) : null;
            Mail m = readMail(in);
            m.from = new Contact(me + DOMAIN, m.from == null ? null : m.from.name);
            Mail original = ref == null ? null : find(me, null, ref);
            int delivered = 0;
            List<Contact> all = new ArrayList<>(m.to);
            all.addAll(m.cc);
            all.addAll(m.bcc);
            for (Contact c : all) {
                String user = userOf(c.address);
                if (user == null) continue;
                Mail copy = copy(m);
                copy.bcc.clear();
                if (original != null) copy.attachments = shareAttachments(me, user, original);
                deliver(user, copy);
                delivered++;
                server.log("email " + me + ">" + user + " " + m.subject);
                StubServer.Session target = server.online.get(user);
                if (target != null) {
                    ByteArrayOutputStream p = new ByteArrayOutputStream();
                    DataOutputStream po = new DataOutputStream(p);
                    po.write(101);
                    blob(po, mailBytes(copy, CUT));
                    target.send(new StubServer.Record(StubServer.DATA, 0, TYPE, null, p.toByteArray()));
                }
            }
            out.write(kind);
            out.write(delivered > 0 ? 0 : 1);
        } else if (kind == 3) {
            String mailbox = StubServer.str(StubServer.bytes(in)), id = StubServer.str(StubServer.bytes(in));
            Mail m = find(me, mailbox, id);
            ByteArrayOutputStream c = new ByteArrayOutputStream();
            DataOutputStream co = new DataOutputStream(c);
            StubServer.bytes(co, StubServer.utf8(mailbox));
            StubServer.bytes(co, StubServer.utf8(id));
            String text = m == null ? "" : m.text;
            StubServer.bytes(co, StubServer.utf8(text));
            co.writeInt(text.length());
            out.write(3);
            blob(out, c.toByteArray());
        } else if (kind == 4) {
            StubServer.bytes(in);
            String id = StubServer.str(StubServer.bytes(in));
            Mail m = find(me, null, id);
            if (m != null) mailbox(me).remove(m);
            server.log("email delete " + me + " " + id + (m == null ? " (none)" : ""));
            return;
        } else if (kind == 8) {
            out.write(8);
            for (Map.Entry<String, Integer> a : accounts(me).entrySet()) {
                StubServer.bytes(out, StubServer.utf8(a.getKey()));
                out.write(new byte[] {2, 1, 0, 5, (byte) (int) a.getValue()});
            }
        } else if (kind == 11) {
            int first = in.readInt(), count = in.readInt();
            List<Mail> box = new ArrayList<>(mailbox(me));
            Collections.reverse(box);
            for (int i = first; i < box.size() && i < first + count; i++) {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                DataOutputStream po = new DataOutputStream(p);
                po.write(101);
                blob(po, mailBytes(box.get(i), CUT));
                session.send(new StubServer.Record(StubServer.DATA, 0, TYPE, record.key, p.toByteArray()));
            }
            out.write(104);
            out.writeInt(box.size());
        } else {
            return;
        }
        session.send(new StubServer.Record(StubServer.DATA, 0, TYPE, record.key, b.toByteArray()));
    }

    /** The user of an address of this server, or null. */
    private String userOf(String address) {
        if (address == null || !address.toLowerCase().endsWith(DOMAIN)) return null;
        String user = address.substring(0, address.length() - DOMAIN.length()).toLowerCase();
        return server.users.containsKey(user) ? user : null;
    }

    private synchronized void deliver(String user, Mail m) {
        m.id = "m" + (++lastId);
        m.mailbox = user + DOMAIN;
        m.date = System.currentTimeMillis();
        mailbox(user).add(m);
    }

    /** The user's message id (in mailbox, when given), or null. */
    public Mail find(String user, String mailbox, String id) {
        for (Mail m : mailbox(user)) {
            if (m.id.equals(id) && (mailbox == null || mailbox.equalsIgnoreCase(m.mailbox))) return m;
        }
        return null;
    }

    /** The original's attachments as files of the recipient (copied into its Mail folder). */
    private List<Object[]> shareAttachments(String from, String to, Mail original) {
        List<Object[]> list = new ArrayList<>();
        FileSpace files = (FileSpace) server.handlers.get(FileSpace.TYPE);
        for (Object[] a : original.attachments) {
            FileSpace.Node file = files == null ? null : files.find(from, (String) a[0]);
            String id = file == null ? null : files.put(to, "Mail/" + a[1], file.data);
            if (id != null) list.add(new Object[] {id, a[1], a[2]});
        }
        return list;
    }

    private static Mail copy(Mail m) {
        Mail c = new Mail();
        c.subject = m.subject;
        c.text = m.text;
        c.from = m.from;
        c.to.addAll(m.to);
        c.cc.addAll(m.cc);
        c.bcc.addAll(m.bcc);
        return c;
    }

    private static void blob(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    public static Mail readMail(DataInputStream in) throws IOException {
        Mail m = new Mail();
        m.id = StubServer.str(StubServer.bytes(in));
        m.mailbox = StubServer.str(StubServer.bytes(in));
        m.subject = StubServer.str(StubServer.bytes(in));
        m.date = in.readLong();
        in.read();
        m.from = readContact(in);
        readContacts(in, m.to);
        readContacts(in, m.cc);
        readContacts(in, m.bcc);
        for (int n = in.read(); n > 0; n--) {
            m.attachments.add(new Object[] {StubServer.str(StubServer.bytes(in)), StubServer.str(StubServer.bytes(in)), in.readInt()});
        }
        m.text = StubServer.str(StubServer.bytes(in));
        in.readInt();
        return m;
    }

    private static Contact readContact(DataInputStream in) throws IOException {
        return new Contact(StubServer.str(StubServer.bytes(in)), StubServer.str(StubServer.bytes(in)));
    }

    private static void readContacts(DataInputStream in, List<Contact> list) throws IOException {
        for (int n = in.read(); n > 0; n--) list.add(readContact(in));
    }

    /** The message as the app reads it, its text cut to cut characters (status 0: new). */
    public static byte[] mailBytes(Mail m, int cut) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        StubServer.bytes(out, StubServer.utf8(m.id));
        StubServer.bytes(out, StubServer.utf8(m.mailbox));
        StubServer.bytes(out, StubServer.utf8(m.subject == null ? "" : m.subject));
        out.writeLong(m.date);
        out.write(0);
        writeContact(out, m.from);
        for (List<Contact> list : Arrays.asList(m.to, m.cc, m.bcc)) {
            out.write(list.size());
            for (Contact c : list) writeContact(out, c);
        }
        out.write(m.attachments.size());
        for (Object[] a : m.attachments) {
            StubServer.bytes(out, StubServer.utf8((String) a[0]));
            StubServer.bytes(out, StubServer.utf8((String) a[1]));
            out.writeInt((Integer) a[2]);
        }
        String text = m.text == null ? "" : m.text;
        StubServer.bytes(out, StubServer.utf8(text.length() > cut ? text.substring(0, cut) : text));
        out.writeInt(text.length());
        return b.toByteArray();
    }

    private static void writeContact(DataOutputStream out, Contact c) throws IOException {
        StubServer.bytes(out, c == null || c.address == null ? new byte[0] : StubServer.utf8(c.address));
        StubServer.bytes(out, c == null || c.name == null ? new byte[0] : StubServer.utf8(c.name));
    }
}
