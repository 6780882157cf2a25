/*
 * Tests the contact component against a tab-separated phone-book file that serves as the emulated
 * PIM store. Phone requests are captured through the emulator's message listener and sent SMS
 * through the emulated connection's sent list. Helpers wait for a screen's rows, open an item with
 * FIRE, run a menu command by label, dismiss a box, and answer the SMS editor. Each test that
 * needs the contacts first imports the file again, and later tests see contacts and reports left
 * by earlier ones.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.SmsReports;

/** The contact component: list, contact screen, editor, phone-book import/export, tel:/sms:/autosms: links. */
public class ContactsTest {
    static File book;
    /**
     * Texts of the emulator's messages, where tel: requests show up; the call test searches it for
     * the number.
     */
    static final List<String> phoneRequests = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // Deleting every "Contacts" record store under the emulator's home makes the list start
        // empty, so imports and deletions are not mixed with earlier runs.
        File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] stores = suites[i].listFiles();
            for (int j = 0; stores != null && j < stores.length; j++) {
                if (stores[j].getName().startsWith("Contacts")) stores[j].delete();
            }
        }
        book = File.createTempFile("phonebook", ".txt");
        // Ann has mobile, work and email fields; Bo only a plain TEL, which the export in
        // picksAndSends shows as a CELL number.
        Files.write(book.toPath(), Arrays.asList("FN=Ann Lee\tN=Lee;Ann\tTEL;MOBILE=5550100\tTEL;WORK=5550111\tEMAIL=ann@example.org",
                "N=Park;Bo\tTEL=5550200"), StandardCharsets.UTF_8);
        System.setProperty("pim.file", book.getPath());
        // Clearing this property later makes the app report that the phone cannot import contacts.
        System.setProperty("microedition.pim.version", "1.0");
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> phoneRequests.add(text));
        AppHarness.startLoggedIn("alice", "alice1");
        AppHarness.waitFor("the home page", () -> AppHarness.screen() instanceof DisplayPage && rows().contains("Contacts"));
    }

    /**
     * One entry per item: the first display text of ActionItems, the class name of anything else,
     * so waitRows can compare whole lists as strings.
     */
    static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (Object item : ((BaseForm) AppHarness.screen()).items) {
            rows.add(item instanceof ActionItem ? ((ActionItem) item).getDisplayText(0) : item.getClass().getSimpleName());
        }
        return rows;
    }

    /** Waits for the screen of type to show the rows (and no progress box). */
    static void waitRows(Class<?> type, String expected) throws Exception {
        // On timeout the error is rethrown with the screen, its rows and its box, which the plain
        // waitFor message lacks.
        try {
            AppHarness.waitFor(type.getSimpleName() + " " + expected, () -> type.isInstance(AppHarness.screen())
                    && AppHarness.screen().dialog == null && rows().toString().equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shown " + AppHarness.screen() + " " + rows() + " " + AppHarness.screen().dialog);
        }
    }

    static void open(String text) throws Exception {
        // Waits for the canvas to go idle first, since a key sent while it is busy can be lost.
        // Every item on the form is cast to ActionItem, so a form holding anything else fails
        // here.
        AppHarness.waitFor("the screen to settle", () -> AppHarness.canvas().isIdle());
        BaseForm f = (BaseForm) AppHarness.screen();
        for (Object item : f.items) {
            if (text.equals(((ActionItem) item).getDisplayText(0))) f.showItem((BaseItem) item);
        }
        press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
    }

    /** A key as the key repeater hands it on (its thread drops a press that comes while it is busy). */
    static void press(int keyCode) {
        // dispatchKey hands the key straight to the canvas, skipping the repeater thread that can
        // drop presses.
        AppHarness.canvas().dispatchKey(keyCode);
    }

    static void choose(String label) {
        // Calls the matching command's action directly instead of opening the menu; a missing
        // label fails the test.
        Vector commands = AppHarness.screen().getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                AppHarness.screen().commandAction(c, AppHarness.canvas());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static String dialog(String prefix) throws Exception {
        AppHarness.waitFor("a box " + prefix, () -> AppHarness.screen().dialog != null
                && AppHarness.screen().dialog.text.startsWith(prefix));
        // The box's text is kept before SOFT_LEFT dismisses it, after the canvas settles.
        String text = AppHarness.screen().dialog.text;
        AppHarness.waitFor("the screen to settle", () -> AppHarness.canvas().isIdle());
        press(CanvasScreen.SOFT_LEFT);
        return text;
    }

    /** The SMS editor shown; OK with text. */
    static String edit(String text) throws Exception {
        AppHarness.waitFor("the SMS editor", () -> Main.MORANGE.instance.display.getCurrent() instanceof EditTextBox);
        EditTextBox box = (EditTextBox) Main.MORANGE.instance.display.getCurrent();
        // Captures the title and prefilled text before replacing them, so callers check what the
        // link put into the editor; null keeps that text.
        String shown = box.getTitle() + "|" + box.getString();
        if (text != null) box.setString(text);
        box.commandAction(box.okCommand, box);
        return shown;
    }

    static void importAll() throws Exception {
        BaseForm.dispatchUrl("native:contact");
        AppHarness.waitForScreen(ContactComponent.class);
        choose("Import");
        // Also waits for any progress box to close, so the next action is not sent while the
        // import still runs.
        AppHarness.waitFor("the import", () -> rows().containsAll(Arrays.asList("Ann Lee", "Bo Park")) && AppHarness.screen().dialog == null);
    }

    @Test
    public void importsAContactThenCallsAndTextsIt() throws Exception {
        importAll();
        open("Ann Lee");
        // Rows come in a fixed order: email, then mobile call and SMS, then the office call, then
        // Edit.
        waitRows(ContactScreen.class, "[Email, Call mobile, Send SMS, Call office, Edit]");
        open("Call office");
        AppHarness.waitFor("the call", () -> phoneRequests.toString().contains("tel:5550111"));
        int sent = org.microemu.cldc.sms.Connection.sent.size();
        open("Send SMS");
        assertEquals("Send SMS to 5550100|", edit("Hello"));
        assertEquals("SMS sent to 5550100.", dialog("SMS sent"));
        // The message actually sent carries a trailing space after the typed text.
        assertArrayEquals(new String[] {"5550100", "Hello "}, org.microemu.cldc.sms.Connection.sent.get(sent));
    }

    @Test
    public void savesEditsAndDeletesAContactThatOutlivesARestart() throws Exception {
        importAll();
        choose("New");
        AppHarness.waitForScreen(EditContactForm.class);
        // Field 0 takes the name and field 2 the mobile number; in the edit form field 4 gives the
        // home number, which adds a "Call home" row.
        Vector fields = ((BaseForm) AppHarness.screen()).items;
        ((TextItem) fields.elementAt(0)).deliver("Cy Doe", null);
        ((TextItem) fields.elementAt(2)).deliver("5550300", null);
        choose("Save");
        listed("Cy Doe", true);
        // unload then load().open() reads the list back from the record store, checking the change
        // outlived the component.
        ContactComponent.unload();
        ContactComponent.load().open();
        listed("Cy Doe", true);
        open("Cy Doe");
        waitRows(ContactScreen.class, "[Call mobile, Send SMS, Edit]");
        open("Edit");
        AppHarness.waitForScreen(EditContactForm.class);
        ((TextItem) ((BaseForm) AppHarness.screen()).items.elementAt(4)).deliver("5550333", null);
        choose("Save");
        waitRows(ContactScreen.class, "[Call mobile, Send SMS, Call home, Edit]");
        choose("Delete");
        // SOFT_LEFT on the confirmation box confirms the deletion.
        assertEquals("Confirm to delete?", dialog("Confirm"));
        listed("Cy Doe", false);
        ContactComponent.unload();
        ContactComponent.load().open();
        listed("Cy Doe", false);
        assertTrue(rows().contains("Ann Lee"));
    }

    static void listed(String name, boolean listed) throws Exception {
        AppHarness.waitFor(name + " listed " + listed, () -> AppHarness.screen() instanceof ContactComponent
                && AppHarness.screen().dialog == null && rows().contains(name) == listed);
    }

    @Test
    public void exportsTheListToThePhoneBook() throws Exception {
        importAll();
        // Added straight through the handler, not the editor. The export must then write it in the
        // same tab-separated form the import reads.
        SmsContactHandler.instance.addContact("Dee Roy", "dee@example.org", null, null, "5550400", false);
        assertTrue(SmsContactHandler.instance.hasContact("dee@example.org"));
        choose("Export");
        assertEquals("Contacts exported.", dialog("Contacts"));
        assertTrue(Files.readAllLines(book.toPath(), StandardCharsets.UTF_8)
                .contains("FN=Dee Roy\tN=Roy;Dee\tTEL;MOBILE=5550400\tEMAIL=dee@example.org"));
    }

    @Test
    public void smsLinksSendReportAndKeepTheTokenizersFields() throws Exception {
        SmsReports reports = (SmsReports) AppHarness.server.handlers.get(SmsReports.TYPE);
        // autosms: sends without the editor; "abc" is not a number, so the second link fails. Both
        // outcomes reach the server as reports.
        BaseForm.dispatchUrl("autosms:5550123;Meet at 5;1");
        assertEquals("SMS sent to 5550123.", dialog("SMS sent"));
        BaseForm.dispatchUrl("autosms:abc;Hi there;1");
        assertEquals("Could not send SMS to abc.", dialog("Could not"));
        AppHarness.waitFor("two reports", () -> reports.byUser.containsKey("alice") && reports.byUser.get("alice").size() == 2);
        SmsReports.Report r = reports.byUser.get("alice").get(0);
        assertEquals("5550123|Meet at 5|true", r.recipient + "|" + r.text + "|" + r.sent);
        assertFalse(reports.byUser.get("alice").get(1).sent);
        // Tokenizer drops the empty middle field: "sig" becomes the message, "1" the (too short) signature.
        int sent = org.microemu.cldc.sms.Connection.sent.size();
        BaseForm.dispatchUrl("sms:5550100;;sig;1");
        assertEquals("Send SMS to 5550100|sig", edit(null));
        dialog("SMS sent");
        assertEquals("sig ", org.microemu.cldc.sms.Connection.sent.get(sent)[1]);
        // The signature goes on only while it fits: 140 characters, or 69 with a non-ASCII one.
        String[] texts = {repeat('a', 132), repeat('a', 133), repeat('\u00e9', 61), repeat('\u00e9', 62)};
        for (String text : texts) {
            BaseForm.dispatchUrl("sms:5550100;x;Bye now");
            edit(text);
            dialog("SMS sent");
        }
        // The four results follow the "sig" message at index sent, so they sit at sent+1 to
        // sent+4.
        List<String[]> last = org.microemu.cldc.sms.Connection.sent.subList(sent + 1, sent + 5);
        assertEquals(texts[0] + " Bye now", last.get(0)[1]);
        assertEquals(texts[1], last.get(1)[1]);
        assertEquals(texts[2] + " Bye now", last.get(2)[1]);
        assertEquals(texts[3], last.get(3)[1]);
        // Still two: only the autosms sends added reports.
        assertEquals(2, reports.byUser.get("alice").size());
        // A page's "sendSMS?" request: edited, its signature always added.
        new SmsLinkHandler(null).parseRequest("sendSMS?to=5550155\tsms=From a page\tsignature=Sig");
        assertEquals("Send SMS to 5550155|From a page", edit(null));
        dialog("SMS sent to 5550155.");
        assertArrayEquals(new String[] {"5550155", "From a page Sig"}, org.microemu.cldc.sms.Connection.sent.get(sent + 5));
    }

    static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void picksAndSendsContactsOrSaysThePhoneHasNoPim() throws Exception {
        final List<String> picked = new ArrayList<String>();
        // The callback gets name, email, mobile, work and home; Ann has no home number, so the
        // last field is empty.
        SmsContactHandler.instance.pickContact((name, email, mobile, work, home) -> picked.add(name + "|" + email + "|" + mobile + "|" + work + "|" + home));
        AppHarness.waitFor("the list", () -> AppHarness.screen() instanceof ContactComponent && rows().contains("Ann Lee") && AppHarness.screen().dialog == null);
        open("Ann Lee");
        AppHarness.waitFor("the pick", () -> picked.size() == 1);
        assertEquals("Ann Lee|ann@example.org|5550100|5550111|", picked.get(0));
        final List<byte[]> posted = new ArrayList<byte[]>();
        // Opening Ann in this list and choosing Send posts Bo Park's vCard but not hers.
        SmsContactHandler.instance.showContacts(data -> posted.add(data), false);
        AppHarness.waitForScreen(ContactComponent.class);
        open("Ann Lee");
        choose("Send");
        String vcards = new String(posted.get(0), "UTF-8");
        assertTrue(vcards, vcards.contains("FN:Bo Park\r\nTEL;CELL:5550200\r\n") && !vcards.contains("Ann Lee"));
        System.clearProperty("microedition.pim.version");
        // The finally block restores the property so later tests still see a PIM-capable phone.
        try {
            SmsContactHandler.instance.pickContact((name, email, mobile, work, home) -> picked.add(name));
            assertEquals("Importing of contacts not supported by phone.", dialog("Importing"));
        } finally {
            System.setProperty("microedition.pim.version", "1.0");
        }
    }
}
