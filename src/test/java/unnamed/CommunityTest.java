/*
 * Exercises the community rooms, with the app logged in as bob and a second client, Member,
 * playing alice in room 1 ("Lobby"). Member logs in with the server's record framing, sends its
 * rooms request, and queues every room-type payload. Tests find room commands on the form's menu
 * and check lines, members, presence icons, per-member actions and pictures in both directions.
 * The tests run in name order and share the static member, server and lobby; b_ reconnects alice,
 * and c_ expects the member list b_ opened.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.Socket;
import java.util.concurrent.*;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.RoomService;
import stubserver.StubServer;

/**
 * The community rooms: the app runs as bob; alice is a second phone in the same room, scripted with
 * the server's own framing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityTest {
    static StubServer server;
    static Member alice;
    /**
     * Room 1 as registered in the app, set once in start(); room() reaches its chat screen through
     * it.
     */
    static ChatRoom lobby;

    /** A phone speaking the session protocol: it asks for its rooms and keeps the type-14 records it gets. */
    static class Member extends Thread {
        final Socket socket;
        final DataOutputStream out;
        final BlockingQueue<byte[]> got = new LinkedBlockingQueue<byte[]>();

        /**
         * Unlike ChatTest's Peer, the login reply is not read here but left to the reader thread,
         * which queues only room-type records.
         */
        Member(String user, String password) throws IOException {
            socket = new Socket("127.0.0.1", server.tcpPort());
            out = new DataOutputStream(socket.getOutputStream());
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            StubServer.bytes(new DataOutputStream(b), StubServer.utf8(user));
            StubServer.bytes(new DataOutputStream(b), StubServer.utf8(password));
            new StubServer.Record(StubServer.LOGIN, 0, 0, null, b.toByteArray()).write(out);
            setDaemon(true);
            start();
            // Sent after the reader starts, the two-byte room request makes the server push
            // alice's room records.
            new StubServer.Record(StubServer.DATA, 0, RoomService.TYPE, null, new byte[] {2, 0}).write(out);
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    StubServer.Record r = StubServer.Record.read(in);
                    if (r.type == RoomService.TYPE) got.add(r.payload);
                }
            } catch (IOException e) {
                // closed
            }
        }

        /** A line (type 0) or picture (type 2) for room 1, as the app sends it. */
        void line(int type, byte[] data) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.write(1);
            d.write(0);
            d.writeInt(0);
            d.writeInt(1);
            d.write(type);
            StubServer.bytes(d, data);
            new StubServer.Record(StubServer.DATA, 0, RoomService.TYPE, null, b.toByteArray()).write(out);
        }

        /** The data of the next line of type, checking it is for room 1. */
        byte[] next(int type) throws Exception {
            // Incoming layout checked: byte 1 at index 0, bytes 1 to 4 skipped, then int 1, int 0
            // and the type byte, then the data. A packet failing any check is dropped.
            for (byte[] p; (p = got.poll(15, TimeUnit.SECONDS)) != null; ) {
                DataInputStream d = new DataInputStream(new ByteArrayInputStream(p, 5, p.length - 5));
                if (p[0] == 1 && d.readInt() == 1 && d.readInt() == 0 && d.read() == type) return StubServer.bytes(d);
            }
            throw new AssertionError("no line of type " + type);
        }
    }

    /**
     * The room registry fills asynchronously after login, so the test waits for room 1 before
     * taking it; alice joins only after that.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = AppHarness.startLoggedIn("bob", "bob1");
        AppHarness.waitFor("bob's rooms", () -> ChatRegistry.getInstance().find(1) != null);
        lobby = ChatRegistry.getInstance().find(1);
        alice = new Member("alice", "alice1");
    }

    static ChatScreen room() {
        return ((ChatSession) lobby.view).view;
    }

    static void waitForText(BaseForm form, String text) throws Exception {
        AppHarness.waitFor(text, () -> ChatTest.shows(form, text));
    }

    /**
     * Throws rather than returning null, so a call whose result is ignored, as in a_, still fails
     * the test when the command is missing.
     */
    static Command command(BaseForm form, String label) {
        for (Object c : form.getCommands()) if (label.equals(((Command) c).getLabel())) return (Command) c;
        throw new AssertionError("no command " + label);
    }

    @Test
    public void a_joinAndTalk() throws Exception {
        HomePageTest.waitForText("Chat rooms", true);
        HomePageTest.entry(HomePageTest.home(), "Chat rooms").activate();
        AppHarness.waitFor("the room list", () -> AppHarness.screen() instanceof BaseForm && ((BaseForm) AppHarness.screen()).items.size() == 1);
        BaseForm list = (BaseForm) AppHarness.screen();
        // Only one row is expected: the room list shows only rooms bob is a member of.
        assertEquals("Lobby", ((EntryItem) list.items.elementAt(0)).getDisplayText(0)); // bob is not in Music
        list.showItem((BaseItem) list.items.elementAt(0));
        ChatTest.fire(() -> AppHarness.screen() instanceof ChatScreen);
        assertSame(room(), AppHarness.screen());
        assertEquals("Lobby", room().getTitle());
        command(room(), "Room info"); // the room's commands are on its menu
        alice.line(0, StubServer.utf8("hi room"));
        waitForText(room(), "hi room");
        // The sender's name is drawn as a separate "alice: " block before the line itself.
        assertTrue(ChatTest.shows(room(), "alice: "));
        room().deliver("hello alice", null);
        // A line sent from the app reaches alice as the sender's name, a tab, then the text.
        assertEquals("bob\thello alice", StubServer.str(alice.next(0)));
    }

    @Test
    public void b_membersWithPresence() throws Exception {
        room().commandAction(command(room(), "Members"), null);
        AppHarness.waitForScreen(PeerListScreen.class);
        PeerListScreen list = PeerListScreen.getInstance();
        AppHarness.waitFor("the members", () -> list.items.size() == 3);
        assertEquals("alice bob carol", name(list, 0) + " " + name(list, 1) + " " + name(list, 2));
        // Online members get the shared contact image and offline ones the grayscale version;
        // assertSame relies on UiAssets returning the same instance each time.
        assertSame(UiAssets.loadImage(UiAssets.contactKey), peer(list, 0).getIcon());
        assertSame(UiAssets.getGrayscaleImage(UiAssets.contactKey), peer(list, 2).getIcon());
        // Alice's disconnect must both gray her icon and update the room's online count to one.
        alice.socket.close();
        AppHarness.waitFor("alice offline", () -> peer(list, 0).getIcon() == UiAssets.getGrayscaleImage(UiAssets.contactKey));
        waitForText(room(), "1 online");
        alice = new Member("alice", "alice1");
        // Three action items under alice's entry show she is back; Refresh then rebuilds the list
        // and must keep both the three members and her actions.
        AppHarness.waitFor("alice back with her actions", () -> peer(list, 0).items.size() == 3);
        list.commandAction(command(list, "Refresh list"), null);
        AppHarness.waitFor("the members again", () -> list.items.size() == 3 && peer(list, 0).items.size() == 3);
    }

    static ChatRoomPeer peer(PeerListScreen list, int i) {
        return (ChatRoomPeer) list.items.elementAt(i);
    }

    static String name(PeerListScreen list, int i) {
        return peer(list, i).getDisplayText(0);
    }

    @Test
    public void c_memberActionAndDetails() throws Exception {
        PeerListScreen list = PeerListScreen.getInstance();
        list.showItem(peer(list, 0));
        // FIRE on an online member opens an action box; DOWN moves from "View profile" to "Wave",
        // which FIRE sends.
        ChatTest.fire(() -> list.dialog != null);
        assertEquals("Select an action", list.dialog.text);
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.DOWN)); // View profile, Wave, Cancel
        Thread.sleep(500);
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
        assertEquals("bob\twaves at you", StubServer.str(alice.next(0)));
        AppHarness.waitFor("the answer", () -> AppHarness.screen() instanceof DisplayPage
                && ChatTest.shows((BaseForm) AppHarness.screen(), "You waved at alice."));
        list.show();
        // An offline member has no actions, so opening carol goes straight to a details page
        // listing her rooms.
        list.onItemOpened(peer(list, 2)); // carol is offline: no actions, her details
        AppHarness.waitFor("carol's details", () -> AppHarness.screen() instanceof DisplayPage
                && ChatTest.shows((BaseForm) AppHarness.screen(), "carol is offline. Rooms: Lobby, Music"));
    }

    @Test
    public void d_picturesAndUnknownKind() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // A raw room record, id X1, whose first byte differs from the 1 that line() writes. The
        // test expects the app to answer with an acknowledgement (the "ack bob X1" event) and to
        // go on showing alice's picture.
        server.online.get("bob").send(new StubServer.Record(StubServer.DATA, 0, RoomService.TYPE, "X1",
                new byte[] {7, 0, 0, 0, 2, 1, 2}));
        alice.line(2, png.toByteArray());
        AppHarness.waitFor("the picture", () -> {
            // The picture is found as an ImageItem 8 pixels wide, the size of the generated PNG.
            for (Object item : room().items) if (item instanceof ImageItem && ((ImageItem) item).image.getWidth() == 8) return true;
            return false;
        });
        assertTrue(server.events.contains("ack bob X1"));
        room().onFileChosen("mine.png", png.toByteArray());
        assertArrayEquals(png.toByteArray(), alice.next(2));
    }
}
