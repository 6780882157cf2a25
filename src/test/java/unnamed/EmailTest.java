/*
 * Drives the mail client end to end against a StubServer: two users exchange mail, and the tests
 * work the viewer's More, Reply, Delete, Forward and Resend commands, pushed mail, the email
 * settings screen and the account list across an unload and load of the component. Tests run in
 * name order and share state: the static subject, text and mail handler, the received messages,
 * and whichever user the previous test left logged in. Test c switches to the second user, and d
 * switches back to the first for the tests after it. Helpers look messages up in the client's list
 * (find) or in the server mailbox (serverMail), read the shown screen (texts, field, box, item)
 * and press keys (fire, choose).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.EmailService;
import stubserver.StubServer;

/** Mail between two users, the viewer's actions, push mail, email settings and accounts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmailTest {
    /**
     * The server's mail handler, taken from the harness server by EmailService.TYPE; tests read
     * mailboxes and accounts on it directly, bypassing the client.
     */
    static EmailService mail;
    /**
     * The nanoTime suffix makes the subject unique to this run, so lookups by subject match this
     * message only.
     */
    static String subject = "Lunch " + System.nanoTime();
    static String text;

    @BeforeClass
    public static void start() throws Exception {
        // The body is the greeting, 30 " line i" chunks and " END"; test c relies on it being
        // longer than EmailService.CUT, so the viewer first shows a cut body.
        StringBuilder b = new StringBuilder("Hello Bob,");
        for (int i = 0; i < 30; i++) b.append(" line ").append(i);
        text = b.append(" END").toString();
        // The server starts before the app so the app's login has something to connect to.
        mail = (EmailService) AppHarness.startServer().handlers.get(EmailService.TYPE);
        AppHarness.startApp();
        // The first user's mailbox already holds a message titled Welcome; the da and db tests
        // open it.
        loginAndList("alice", "alice1", "Welcome");
    }

    /** Logs in and waits for the user's mail list to hold a message with this subject. */
    static void loginAndList(String user, String password, String subject) throws Exception {
        // The event count before login lets the home-page wait scan only the events this login
        // produced, not those of an earlier login by the same user.
        int seen = AppHarness.server.events.size();
        AppHarness.login(user, password);
        AppHarness.waitFor(user + "'s mail", () -> Main.MORANGE.instance.isLoggedIn() && find(subject) != null);
        // the screens that follow every login (the client info's answer, the home page) come first
        AppHarness.waitFor("the home page", () -> {
            String events = String.join("\n", AppHarness.server.events.subList(seen, AppHarness.server.events.size()));
            return events.contains("client info " + user + " ") && events.contains("page " + user + " mohomepage:ShowHome");
        });
        Thread.sleep(1000);
    }

    /**
     * Waiting for the LoginScreen ensures the next loginAndList starts from that screen.
     */
    static void logout() throws Exception {
        Main.MORANGE.instance.logout();
        AppHarness.waitForScreen(LoginScreen.class);
    }

    /**
     * A linear scan of the client's list; byte property 1 is compared as the subject, the first
     * match wins, and null means not listed.
     */
    static EmailMessage find(String subject) {
        Vector items = EmailComponent.getInstance().items;
        for (int i = 0; i < items.size(); i++) {
            EmailMessage a = (EmailMessage) items.elementAt(i);
            if (subject.equals(a.getStringProperty((byte) 1))) return a;
        }
        return null;
    }

    /**
     * Returns the first server mail with an equal subject, or null; calling equals on the argument
     * makes a null m.subject harmless.
     */
    static EmailService.Mail serverMail(String user, String subject) {
        for (EmailService.Mail m : mail.mailbox(user)) {
            if (subject.equals(m.subject)) return m;
        }
        return null;
    }

    /** The texts of the shown form's items, one string. */
    static String texts() {
        // Each TextBlock's text is followed by '|', so assertions such as "Subject: |x|" match a
        // label and its value as two separate items.
        StringBuilder b = new StringBuilder();
        for (Object item : ((BaseForm) AppHarness.screen()).items) {
            if (item instanceof TextBlock) b.append(((TextBlock) item).text).append('|');
        }
        return b.toString();
    }

    static void fire() {
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
    }

    /** Chooses the command labelled label: straight on the left soft key, or from the Options menu. */
    static void choose(String label) throws Exception {
        // The first BACK or EXIT command is taken as the right soft key and left out; every other
        // label, in order, forms the Options menu.
        Vector all = AppHarness.screen().getCommands(), menu = new Vector();
        boolean back = false;
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (!back && (c.getCommandType() == Command.BACK || c.getCommandType() == Command.EXIT)) back = true;
            else menu.addElement(c.getLabel());
        }
        assertTrue(label + " in " + menu, menu.contains(label));
        // The left soft key runs a lone command directly, or otherwise opens the menu. For a label
        // at index 2 the loop presses DOWN (i=0), DOWN (i=1), then SOFT_LEFT (i=2) to choose it,
        // with a short pause before each press.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        for (int i = 0; menu.size() > 1 && i <= menu.indexOf(label); i++) {
            Thread.sleep(50);
            AppHarness.press(i < menu.indexOf(label) ? AppHarness.canvas().getKeyCode(Canvas.DOWN) : CanvasScreen.SOFT_LEFT);
        }
    }

    /** The text of the box that opens on the shown screen, once it starts with prefix. */
    static String box(final String prefix) throws Exception {
        // Returns the whole dialog text, so callers can assert it exactly after matching on the
        // prefix alone.
        AppHarness.waitFor("a box " + prefix, () -> AppHarness.screen().dialog != null && AppHarness.screen().dialog.text.startsWith(prefix));
        return AppHarness.screen().dialog.text;
    }

    /**
     * The index counts only TextItems, zero-based in form order; on the composer these tests use 0
     * for the recipients, 2 for the subject and 3 for the body.
     */
    static TextItem field(int index) {
        int n = 0;
        for (Object item : ((BaseForm) AppHarness.screen()).items) {
            if (item instanceof TextItem && n++ == index) return (TextItem) item;
        }
        return null;
    }

    @Test
    public void a_aliceWritesToBobFromAMailtoLink() throws Exception {
        // dispatchUrl returns true when some handler takes the mailto scheme; the composer opens
        // with the address already filled in.
        assertTrue(BaseForm.dispatchUrl("mailto:bob@pomelo.example"));
        AppHarness.waitForScreen(EmailComposer.class);
        assertEquals("bob@pomelo.example", field(0).getText());
        field(2).deliver(subject, null);
        field(3).deliver(text, null);
        // The left soft key sends the composed mail; FIRE then dismisses the result box.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        assertEquals("Email sent.", box("Email"));
        fire();
        EmailService.Mail got = serverMail("bob", subject);
        assertEquals("alice@pomelo.example", got.from.address);
        assertEquals(text, got.text);
        // Byte property 0 holds the message status.
        assertEquals(EmailMessage.STATUS_SENT, find(subject).getByteProperty((byte) 0));
    }

    @Test
    public void b_sendingToAnUnknownUserFailsAndCanBeResent() throws Exception {
        // addNewItem opens an empty composer.
        EmailComponent.getInstance().addNewItem();
        AppHarness.waitForScreen(EmailComposer.class);
        // The "Name<address>" form of recipient; the failed message is later listed under the name
        // part alone.
        field(0).deliver("Nobody<nobody@pomelo.example>", null);
        field(2).deliver("Lost", null);
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        assertEquals("Sending failed.", box("Sending"));
        fire();
        EmailMessage lost = find("Lost");
        assertEquals(EmailMessage.STATUS_FAILED, lost.getByteProperty((byte) 0));
        // A failed message offers Resend but not Reply.
        assertTrue(lost.canResend());
        assertFalse(lost.canReply());
        assertEquals("Nobody", lost.getDisplayText(0));
    }

    @Test
    public void c_bobReadsLoadsMoreRepliesAndDeletes() throws Exception {
        // The failed mail never reached the second user, so it is absent from that user's list.
        logout();
        loginAndList("bob", "bob1", subject);
        assertNull(find("Lost"));
        assertTrue(BaseForm.dispatchUrl("moemail:ShowEmailList"));
        AppHarness.waitForScreen(EmailComponent.class);
        EmailComponent list = EmailComponent.getInstance();
        list.showItem(find(subject));
        fire();
        // The wait checks for the Subject label as well as the screen class, so the assertions
        // below read a loaded message.
        AppHarness.waitFor("the message", () -> AppHarness.screen() instanceof EmailViewer && texts().contains("Subject: "));
        String shown = texts();
        // The sender appears as "<address>" with an empty name part, because the first test sent
        // from an account with no display name.
        assertTrue(shown, shown.contains("From: |<alice@pomelo.example>|"));
        assertTrue(shown, shown.contains("Subject: |" + subject + "|"));
        assertTrue(shown, shown.contains("|" + text.substring(0, EmailService.CUT) + "|"));
        assertTrue(shown, shown.contains(EmailService.CUT + " characters shown, " + text.length() + " characters in total."));
        // Opening a message marks it read.
        assertEquals(EmailMessage.STATUS_READ, find(subject).getByteProperty((byte) 0));

        // More fetches the rest of the body, and the "characters shown" note disappears.
        choose("More");
        AppHarness.waitFor("the whole body", () -> texts().contains("|" + text + "|"));
        assertFalse(texts().contains("characters shown"));

        // Reply fills in the original sender and adds "Re: " to the subject; it is sent here
        // without a body.
        choose("Reply");
        AppHarness.waitForScreen(EmailComposer.class);
        assertEquals("alice@pomelo.example", field(0).getText());
        assertEquals("Re: " + subject, field(2).getText());
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        assertEquals("Email sent.", box("Email"));
        fire();
        assertNotNull(serverMail("alice", "Re: " + subject));

        // After the box is dismissed the viewer is shown again, and Delete works on that message.
        AppHarness.waitForScreen(EmailViewer.class);
        choose("Delete");
        assertEquals("Confirm to delete?", box("Confirm"));
        // The left soft key confirms; the delete reaches the server mailbox, the message leaves
        // the client list, and the list screen is shown.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        AppHarness.waitFor("the delete on the server", () -> serverMail("bob", subject) == null);
        assertNull(find(subject));
        assertTrue(AppHarness.screen() instanceof EmailComponent);
    }

    @Test
    public void d_aliceGetsTheReplyAndPushedMail() throws Exception {
        logout();
        // The first user keeps the sent original as well as the reply.
        loginAndList("alice", "alice1", "Re: " + subject);
        assertNotNull(find(subject));
        // carol, on another phone, writes to alice: pushed while alice is logged in
        Socket carol = new Socket("127.0.0.1", AppHarness.server.tcpPort());
        DataOutputStream out = new DataOutputStream(carol.getOutputStream());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        StubServer.bytes(new DataOutputStream(b), StubServer.utf8("carol"));
        StubServer.bytes(new DataOutputStream(b), StubServer.utf8("carol1"));
        new StubServer.Record(StubServer.LOGIN, 0, 0, null, b.toByteArray()).write(out);
        // The login answer is read and ignored, so that data records are sent only after the login
        // has been handled.
        StubServer.Record.read(new DataInputStream(carol.getInputStream()));
        send(out, "Pushed");
        AppHarness.waitFor("the pushed mail", () -> find("Pushed") != null);

        // With push off, the mail reaches the server mailbox but stays out of the client list
        // until refresh; the half-second pause gives a late push time to show.
        EmailComponent.pushMailEnabled = false;
        send(out, "Waits");
        AppHarness.waitFor("the server", () -> serverMail("alice", "Waits") != null);
        Thread.sleep(500);
        assertNull(find("Waits"));
        EmailComponent.getInstance().refresh();
        AppHarness.waitFor("the listed mail", () -> find("Waits") != null);
        // Push is turned back on for the later tests, and the third user's connection is closed.
        EmailComponent.pushMailEnabled = true;
        carol.close();
    }

    /** Kind 1 from the scripted phone: a message to alice. */
    static void send(DataOutputStream out, String subject) throws Exception {
        // id, mailbox and text are all set to the same empty string by the chained assignment; the
        // payload is kind byte 1 followed by EmailService.mailBytes, sent as a DATA record keyed
        // "k" plus the subject.
        EmailService.Mail m = new EmailService.Mail();
        m.id = m.mailbox = m.text = "";
        m.subject = subject;
        m.from = new EmailService.Contact("carol@pomelo.example", "Carol");
        m.to.add(new EmailService.Contact("alice@pomelo.example", null));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(1);
        b.write(EmailService.mailBytes(m, 1000));
        new StubServer.Record(StubServer.DATA, 0, EmailService.TYPE, "k" + subject, b.toByteArray()).write(out);
    }

    /**
     * Returns the first form item whose data is an instance of the class, or null; every item on
     * the form is cast to BaseItem.
     */
    static BaseItem item(Class<?> data) {
        for (Object i : ((BaseForm) AppHarness.screen()).items) {
            if (data.isInstance(((BaseItem) i).getData())) return (BaseItem) i;
        }
        return null;
    }

    @Test
    public void da_anAttachmentOpensThroughTheFilesServiceAndAnAddressIsWrittenTo() throws Exception {
        // showList is called first because the previous test may have left another screen shown.
        EmailComponent.getInstance().showList();
        AppHarness.waitForScreen(EmailComponent.class);
        EmailComponent.getInstance().showItem(find("Welcome"));
        fire();
        // Attachments are listed by name and size.
        AppHarness.waitFor("the welcome message", () -> AppHarness.screen() instanceof EmailViewer && texts().contains("Attachments:|welcome.txt (1KB)|"));
        EmailViewer viewer = (EmailViewer) AppHarness.screen();
        viewer.showItem(item(EmailAttachment.class));
        fire();
        // FIRE on the action box takes its first option, which opens the file through the files
        // service as a BaseForm titled with the file name.
        assertEquals("Select an action\n[welcome.txt]", box("Select"));
        fire();
        AppHarness.waitFor("the file", () -> AppHarness.screen() instanceof BaseForm && "welcome.txt".equals(((BaseForm) AppHarness.screen()).getTitle())
                && texts().contains("Welcome to your file space, alice."));
        // Closing the file screen returns to the viewer.
        AppHarness.screen().close();
        AppHarness.waitForScreen(EmailViewer.class);
        viewer.showItem(item(EmailContact.class));
        fire();
        box("Select an action\n[alice<alice@pomelo.example>]");
        Vector options = AppHarness.screen().dialog.options;
        // DOWN is pressed once for each option before the first one labelled "Write email", so
        // FIRE lands on it.
        for (int i = 0; !"Write email".equals(((Command) options.elementAt(i)).getLabel()); i++) {
            AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.DOWN));
        }
        fire();
        AppHarness.waitForScreen(EmailComposer.class);
        // The composer's recipient field is filled in with the contact in "name<address>" form;
        // the composer is then closed without sending.
        assertEquals("alice<alice@pomelo.example>", field(0).getText());
        AppHarness.screen().close();
    }

    @Test
    public void db_aForwardCarriesTheAttachmentsAndASentMessageIsResent() throws Exception {
        EmailComponent.getInstance().showList();
        AppHarness.waitForScreen(EmailComponent.class);
        EmailComponent.getInstance().showItem(find("Welcome"));
        fire();
        AppHarness.waitFor("the welcome message", () -> AppHarness.screen() instanceof EmailViewer && texts().contains("Subject: |Welcome|"));
        // Forward adds "Fwd: " to the subject and carries the attachment, which the server then
        // lists under the recipient's Mail folder.
        choose("Forward");
        AppHarness.waitForScreen(EmailComposer.class);
        assertEquals("Fwd: Welcome", field(2).getText());
        field(0).deliver("bob@pomelo.example", null);
        AppHarness.press(CanvasScreen.SOFT_LEFT);
        assertEquals("Email sent.", box("Email"));
        fire();
        EmailService.Mail got = serverMail("bob", "Fwd: Welcome");
        assertEquals("bob/Mail/welcome.txt", got.attachments.get(0)[0]);

        EmailComponent.getInstance().showList();
        AppHarness.waitForScreen(EmailComponent.class);
        EmailComponent.getInstance().showItem(find("Fwd: Welcome"));
        fire();
        // The sent copy shows its status; Resend sends it again, so the recipient's mailbox ends
        // up with exactly two copies.
        AppHarness.waitFor("the sent message", () -> AppHarness.screen() instanceof EmailViewer && texts().contains("Message Status: |Sent|"));
        choose("Resend");
        assertEquals("Email sent.", box("Email"));
        fire();
        int copies = 0;
        for (EmailService.Mail m : mail.mailbox("bob")) copies += "Fwd: Welcome".equals(m.subject) ? 1 : 0;
        assertEquals(2, copies);
    }

    @Test
    public void e_settingsKeepTheSizeWhenNotANumberAndTogglePush() throws Exception {
        SettingsScreen.getInstance().openLink("email");
        AppHarness.waitForScreen(EmailSettingsScreen.class);
        EmailSettingsScreen settings = (EmailSettingsScreen) AppHarness.screen();
        // Item 0 is the mailbox size entry and item 1 is the push toggle.
        EntryItem size = (EntryItem) settings.items.elementAt(0);
        int old = EmailComponent.mailboxSize;
        // A non-numeric entry keeps the old size in memory, and the test expects the config key to
        // read empty.
        settings.deliver("abc", size);
        assertEquals(old, EmailComponent.mailboxSize);
        assertEquals("", Config.get(EmailComponent.mailboxSizeKey));
        // A numeric entry updates the field, the row label and the stored config value together.
        settings.deliver("7", size);
        assertEquals(7, EmailComponent.mailboxSize);
        assertEquals("Mailbox Size: 7", size.getDisplayText(0));
        assertEquals("7", Config.get(EmailComponent.mailboxSizeKey));

        EntryItem push = (EntryItem) settings.items.elementAt(1);
        // The toggle starts checked because d restored push; FIRE turns it off and the config
        // stores "0".
        assertTrue(push.checked);
        settings.showItem(push);
        fire();
        AppHarness.waitFor("push mail off", () -> !EmailComponent.pushMailEnabled);
        assertFalse(push.checked);
        assertEquals("0", Config.get(EmailComponent.pushMailKey));
        // Only the in-memory flag is restored; the config key still holds "0".
        EmailComponent.pushMailEnabled = true;
    }

    @Test
    public void f_accountsListSurvivesARestart() throws Exception {
        // Adds a second account for the first user directly on the server.
        mail.accounts("alice").put("alice@elsewhere.example", 2);
        assertTrue(BaseForm.dispatchUrl("moemail:ShowAccountList"));
        AppHarness.waitForScreen(EmailAccountsScreen.class);
        // Element 1 is the primary account, which shows "Status OK"; no dialog is open, and the
        // email service is registered and enabled.
        AppHarness.waitFor("the accounts", () -> EmailAccountsScreen.getInstance().items.size() == 2);
        EmailAccount other = (EmailAccount) EmailAccountsScreen.getInstance().items.elementAt(1);
        assertEquals("alice@pomelo.example", other.getDisplayText(0));
        assertEquals("Status OK", other.getDisplayText(1));
        assertNull(AppHarness.screen().dialog);
        assertTrue(((EmailApi) ServiceLocator.lookup("EmailInterface")).isEnabled());

        // the component taken down and its classes cleared, as at a restart of the app
        new morange.component.email.I().unload();
        EmailAccountsScreen.staticSuperCleaningRoutine();
        assertNull(ServiceLocator.lookup("EmailInterface"));
        // After load the list holds two accounts at once, without waiting on the server; the added
        // account now comes first and shows a login-failure status.
        new morange.component.email.I().load();
        Vector again = EmailAccountsScreen.getInstance().items;
        assertEquals(2, again.size());
        assertEquals("alice@elsewhere.example", ((EmailAccount) again.elementAt(0)).getDisplayText(0));
        assertTrue(((EmailAccount) again.elementAt(0)).getDisplayText(1).startsWith("Wrong username and/or password"));
    }
}
