/*
 * Drives the app, logged in as bob, through its chat screens against the stub server, while a
 * scripted second client plays alice on her own socket. The Peer thread logs in with the server's
 * record framing and queues every chat-type payload it receives. Tests then either inject lines
 * from alice and wait for the app's forms to show them, or act in the app and read what alice
 * receives. The tests run in name order (a through i, with g before h) and share the static peer,
 * the chat service and session 0. Each test relies on what the earlier ones left on screen, in
 * history or in settings.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.ChatService;
import stubserver.StubServer;

/**
 * The chat component: the app runs as bob; alice is a second phone scripted with the server's own framing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    /**
     * The server's chat handler, taken from its handler map; d_ counts its relayed list to see how
     * many lines actually passed through the server.
     */
    static ChatService chat;
    /**
     * Replaced in g_ after its socket is closed, so later tests use the reconnected peer.
     */
    static Peer alice;

    /** A phone speaking the session protocol: it signs in to chat and keeps the chat packets it gets. */
    static class Peer extends Thread {
        final String user;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        /**
         * Filled by the reader thread and drained by next(), which waits up to 15 seconds for each
         * packet.
         */
        final BlockingQueue<byte[]> got = new LinkedBlockingQueue<byte[]>();

        /**
         * Logs in, starts the reader, then sends an empty kind-6 chat packet; the app's contact
         * list only sees alice online after this constructor returns.
         */
        Peer(String user, String password) throws IOException {
            this.user = user;
            socket = new Socket("127.0.0.1", AppHarness.server.tcpPort());
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            StubServer.bytes(new DataOutputStream(b), StubServer.utf8(user));
            StubServer.bytes(new DataOutputStream(b), StubServer.utf8(password));
            new StubServer.Record(StubServer.LOGIN, 0, 0, null, b.toByteArray()).write(out);
            // The login reply is read here, on the calling thread, before the reader starts, so
            // the reader only ever sees later records; a first payload byte other than 0 fails the
            // test.
            assertEquals(0, StubServer.Record.read(in).payload[0]);
            // A daemon, so a reader still blocked on the socket does not keep the JVM alive after
            // the tests end.
            setDaemon(true);
            start();
            send(6, new ByteArrayOutputStream());
        }

        /**
         * Drops every record whose type is not the chat service's; the loop ends only when the
         * socket read fails, for example after g_ closes the socket.
         */
        public void run() {
            try {
                while (true) {
                    StubServer.Record r = StubServer.Record.read(in);
                    if (r.type == ChatService.TYPE) got.add(r.payload);
                }
            } catch (IOException e) {
                // closed
            }
        }

        /**
         * Chat payloads are one kind byte followed by the body; with a 3-byte body the payload is
         * 4 bytes, kind at index 0. Synchronized so two callers cannot interleave records on the
         * shared output stream.
         */
        synchronized void send(int kind, ByteArrayOutputStream body) throws IOException {
            byte[] payload = new byte[body.size() + 1];
            payload[0] = (byte) kind;
            System.arraycopy(body.toByteArray(), 0, payload, 1, body.size());
            new StubServer.Record(StubServer.DATA, 0, ChatService.TYPE, null, payload).write(out);
        }

        /**
         * A kind-1 line: a sender item and a recipient item, each a one-entry map under ID, then
         * the UTF-8 text.
         */
        void line(String to, String text) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            ChatService.writeItem(d, Collections.<Integer, Object>singletonMap(ChatService.ID, user));
            ChatService.writeItem(d, Collections.<Integer, Object>singletonMap(ChatService.ID, to));
            StubServer.bytes(d, StubServer.utf8(text));
            send(1, b);
        }

        /** The next packet of kind, skipping others. */
        DataInputStream next(int kind) throws Exception {
            // Packets of other kinds are taken off the queue and discarded, so a later call cannot
            // see them; the 15-second wait restarts for each packet.
            for (byte[] p; (p = got.poll(15, TimeUnit.SECONDS)) != null; ) {
                if (p[0] == kind) return new DataInputStream(new ByteArrayInputStream(p, 1, p.length - 1));
            }
            throw new AssertionError("no chat packet of kind " + kind);
        }

        /** The text of the next line it gets, checking it comes from bob. */
        String nextLine() throws Exception {
            // The sender item must name bob; the recipient item is read only to step past it to
            // the text.
            DataInputStream d = next(1);
            assertEquals("bob", ChatService.readItem(d).get(ChatService.ID));
            ChatService.readItem(d);
            return StubServer.str(StubServer.bytes(d));
        }
    }

    /**
     * Bob is logged in through the harness, and the app must reach account state 2 before alice
     * connects. Only then does the test wait for alice to show as online in bob's contacts.
     */
    @BeforeClass
    public static void start() throws Exception {
        StubServer server = AppHarness.startLoggedIn("bob", "bob1");
        chat = (ChatService) server.handlers.get(ChatService.TYPE);
        AppHarness.waitFor("bob signed in to chat", () -> ChatComponent.instance != null && ChatComponent.instance.account.state == 2);
        alice = new Peer("alice", "alice1");
        AppHarness.waitFor("alice online for bob", () -> ChatComponent.instance.findContact("alice").isOnline());
    }

    /**
     * Session 0 is the first chat opened, alice's in a_; the later tests all reach it through
     * this.
     */
    static ChatSession session() {
        return ChatManager.getInstance().getSession(0);
    }

    /** The conversation shows text as one of its lines. */
    static boolean shows(BaseForm form, String text) {
        // Only TextBlock items whose text matches exactly count, so a line split into several
        // blocks or drawn as images is not found.
        for (int i = 0; i < form.items.size(); i++) {
            Object item = form.items.elementAt(i);
            if (item instanceof TextBlock && text.equals(((TextBlock) item).text)) return true;
        }
        return false;
    }

    static void waitForLine(final BaseForm form, final String text) throws Exception {
        AppHarness.waitFor(text, () -> shows(form, text));
    }

    /**
     * Besides checking the line, this test leaves alice's ChatScreen shown, which b_ needs before
     * its FIRE opens the editor.
     */
    @Test
    public void a_lineArrivesWithHomeSummary() throws Exception {
        alice.line("bob", "hello bob");
        AppHarness.waitFor("the chat", () -> ChatManager.getInstance().getSessionCount() == 1);
        waitForLine(session().view, "hello bob");
        HomePageTest.waitForText("You have 1 chat", true);
        EntryItem summary = HomePageTest.entry(HomePage.getInstance().contentPane.form, "You have 1 chat");
        AppHarness.waitFor("the line in the summary", () -> summary.getDisplayText(1).startsWith("alice: hello bob "));
        HomePage.getInstance().contentPane.form.showItem(summary);
        // Activating the highlighted summary entry with FIRE opens the chat screen.
        fire(() -> AppHarness.screen() instanceof ChatScreen);
    }

    /**
     * On the chat screen FIRE opens the text editor; OK sends the text to alice and also adds it
     * to bob's own view.
     */
    @Test
    public void b_answerGoesToAlice() throws Exception {
        fire(() -> MORANGE_display() instanceof EditTextBox);
        EditTextBox box = (EditTextBox) MORANGE_display();
        box.setString("hi alice");
        box.commandAction(box.okCommand, box);
        assertEquals("hi alice", alice.nextLine());
        waitForLine(session().view, "hi alice");
    }

    /** FIRE until done (the canvas's key thread can miss the first key after the home page loads). */
    static void fire(Callable<Boolean> done) throws Exception {
        // At most three presses, one second apart, stopping as soon as done holds; the final
        // waitFor fails the test if none of them worked.
        for (int i = 0; i < 3 && !done.call(); i++) {
            AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
            Thread.sleep(1000);
        }
        AppHarness.waitFor("FIRE to act", done);
    }

    static Object MORANGE_display() {
        return Main.MORANGE.instance.display.getCurrent();
    }

    /**
     * The smiley is checked as an ImageItem whose alt text is ":)", not as a TextBlock.
     */
    @Test
    public void c_smileysAndPhrases() throws Exception {
        alice.line("bob", "hey :)");
        AppHarness.waitFor("the smiley drawn", () -> {
            for (Object item : session().view.items) {
                if (item instanceof ImageItem && ":)".equals(((ImageItem) item).alt)) return true;
            }
            return false;
        });
        assertEquals(":)", pickInEditor(true));
        assertEquals("How are you?", pickInEditor(false));
    }

    /** "Write to", a smiley or a phrase from the editor's menu (the picker on the canvas), OK: the line sent. */
    static String pickInEditor(boolean smiley) throws Exception {
        // The editor's smileys or phrases command swaps the display to the canvas with a
        // SelectionScreen. FIRE picks its highlighted entry (":)" or "How are you?" in c_) and
        // hands the display back to the same editor. OK then sends the editor's text to alice.
        AppHarness.waitForScreen(ChatScreen.class);
        fire(() -> MORANGE_display() instanceof EditTextBox);
        EditTextBox box = (EditTextBox) MORANGE_display();
        box.commandAction(smiley ? box.smileysCommand : box.phrasesCommand, box);
        AppHarness.waitFor("the picker shown", () -> MORANGE_display() == AppHarness.canvas()
                && AppHarness.screen() instanceof SelectionScreen);
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
        AppHarness.waitFor("the editor back", () -> MORANGE_display() == box);
        box.commandAction(box.okCommand, box);
        AppHarness.waitFor("the chat back", () -> MORANGE_display() == AppHarness.canvas());
        return alice.nextLine();
    }

    @Test
    public void d_emptyLineIsNotSent() throws Exception {
        // The relayed count before and after shows that the empty delivery never reached the
        // server: only "after" adds one entry.
        int relayed = chat.relayed.size();
        session().view.deliver("", null);
        session().view.deliver("after", null);
        assertEquals("after", alice.nextLine());
        assertEquals(relayed + 1, chat.relayed.size());
    }

    @Test
    public void e_pictures() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Padding the small PNG with zeros to 800001 bytes only makes it big; the refusal is
        // expected from the size.
        byte[] big = Arrays.copyOf(png.toByteArray(), 800001);
        ChatScreen screen = session().view;
        screen.onFileChosen("big.png", big);
        AppHarness.waitFor("the refusal", () -> screen.dialog != null);
        assertEquals("Picture is too big.", screen.dialog.text);
        // SOFT_LEFT closes the refusal box before the small picture is offered.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        screen.onFileChosen("small.png", png.toByteArray());
        // A picture arrives at alice as a kind-10 packet whose first item holds the exact PNG
        // bytes under PICTURE.
        DataInputStream d = alice.next(10);
        assertArrayEquals(png.toByteArray(), (byte[]) ChatService.readItem(d).get(ChatService.PICTURE));
    }

    /**
     * History lines are prefixed " > " for what alice sent and " < " for what bob sent. Item 1 of
     * ChatSettings toggles saving, stored in Config as "0" when off. The second activation turns
     * saving back on for the later tests.
     */
    @Test
    public void f_historySavedAndNotWhenOff() throws Exception {
        assertTrue(ChatHistory.getInstance().findRecord("alice").lines.contains(" > hello bob"));
        ChatHistory.staticSuperCleaningRoutine(); // read back from the record store, as at the next start
        ChatRecord record = ChatHistory.getInstance().findRecord("alice");
        assertTrue(record.lines.contains(" > hello bob"));
        assertTrue(record.lines.contains(" < hi alice"));
        ChatSettings settings = new ChatSettings();
        settings.onItemActivated((BaseItem) settings.items.elementAt(1));
        assertFalse(ChatComponent.saveHistory);
        assertEquals("0", Config.get(ChatComponent.saveHistoryKey));
        alice.line("bob", "not kept");
        waitForLine(session().view, "not kept");
        assertFalse(ChatHistory.getInstance().findRecord("alice").lines.contains(" > not kept"));
        settings.onItemActivated((BaseItem) settings.items.elementAt(1));
        assertTrue(ChatComponent.saveHistory);
    }

    /**
     * Runs after g_, so alice is online again here; carol is listed from the server's contacts but
     * never connects.
     */
    @Test
    public void h_contactsAndAccountList() throws Exception {
        BaseForm.dispatchUrl("moim:ShowMain");
        AppHarness.waitForScreen(ChatComponent.class);
        ListEntry alice = (ListEntry) ChatComponent.instance.items.elementAt(0), carol = (ListEntry) ChatComponent.instance.items.elementAt(1);
        assertEquals("alice Online carol Offline", alice.getDisplayText(0) + " " + alice.getDisplayText(1) + " "
                + carol.getDisplayText(0) + " " + carol.getDisplayText(1));
        // the account list is reached from the server's settings page
        BaseForm.dispatchUrl("moapp:mohomepage:ShowSettings");
        HomePageTest.waitForPage("Settings");
        BaseForm page = (BaseForm) AppHarness.screen();
        // The last item of the server's Settings page opens the account list: an add entry plus
        // one entry per account, bob here.
        HomePageTest.activate(page, (BaseItem) page.items.lastElement());
        AppHarness.waitFor("the account list", () -> AppHarness.screen() instanceof BaseForm && ((BaseForm) AppHarness.screen()).items.size() == 2);
        BaseForm accounts = (BaseForm) AppHarness.screen();
        assertEquals("Add a new chat account", ((ListEntry) accounts.items.elementAt(0)).getDisplayText(1));
        assertEquals("bob", ((ListEntry) accounts.items.elementAt(1)).getDisplayText(0));
        SettingsScreen.getInstance().openLink("chat");
        AppHarness.waitForScreen(ChatSettings.class);
        ChatSettings settings = (ChatSettings) AppHarness.screen();
        // Both checks hold only because f_ switched history saving back on.
        assertTrue(((ActionItem) settings.items.elementAt(0)).checked && ((ActionItem) settings.items.elementAt(1)).checked);
    }

    @Test
    public void i_oneSessionPerPeerAndSwitching() throws Exception {
        // Opening carol's chat makes it the shown screen; a second openChat with the display name
        // "Carol" but the same id "carol" must return the same session.
        ChatSession carol = (ChatSession) ChatInterface.instance.openChat("carol", "carol", true, null);
        AppHarness.waitFor("carol's chat", () -> AppHarness.screen() == carol.view);
        assertSame(carol, ChatInterface.instance.openChat("Carol", "carol", true, null));
        // RIGHT switches to the next chat; from carol's, the last one, it wraps to alice's, which
        // is session 0.
        for (int i = 0; i < 3 && AppHarness.screen() == carol.view; i++) { // RIGHT from the last chat wraps to the first
            AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.RIGHT));
            Thread.sleep(1000);
        }
        assertSame(session().view, AppHarness.screen());
    }

    /**
     * Named g, so it runs before h_ and i_. Closing alice's socket must make the app report her
     * offline, and a new Peer must bring her back online.
     */
    @Test
    public void g_presencePushed() throws Exception {
        alice.socket.close();
        waitForLine(session().view, "alice is offline.");
        assertFalse(ChatComponent.instance.findContact("alice").isOnline());
        alice = new Peer("alice", "alice1");
        waitForLine(session().view, "alice is online.");
    }
}
