/*
 * Exercises UI tools on the shared ScreenHost once the app reaches the login screen with a server
 * running. The key and press helpers send one key and then sleep long enough for the key repeater
 * to be free again. The waitFor helpers poll either the current screen or the current displayable,
 * since the editor and the date picker replace the canvas. The tests change the font size in
 * general settings and open the debug console with a key sequence. They also filter a list through
 * the search bar, edit text in EditTextBox and set a date with DatePickerScreen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/** General settings, the debug console, the search bar, the text editor and the date picker. */
public class ToolsTest {
    /**
     * The app's canvas, taken once in setup and used to map game actions to key codes.
     */
    static ScreenHost c;

    @BeforeClass
    public static void start() throws Exception {
        AppHarness.startServer();
        AppHarness.startApp();
        AppHarness.waitForScreen(LoginScreen.class);
        c = AppHarness.canvas();
    }

    /**
     * Maps a game action to this device's key code and sends it through press.
     */
    static void key(int gameAction) throws InterruptedException {
        press(c.getKeyCode(gameAction));
    }

    /** The key repeater takes one key at a time, and waits 400 ms for a direction key to repeat. */
    static void press(int keyCode) throws InterruptedException {
        AppHarness.press(keyCode);
        int action = c.getGameAction(keyCode);
        // FIRE and keys with no game action get 150 ms; a direction key gets 450 ms, just over the
        // 400 ms the repeater waits for a repeat. For example, LEFT sleeps 450 ms.
        Thread.sleep(action == Canvas.FIRE || action == 0 ? 150 : 450);
    }

    /**
     * Polls the Display's current displayable, which differs from the current screen while a
     * native box such as EditTextBox is shown.
     */
    static void waitDisplay(final Displayable d) throws Exception {
        waitFor("the canvas shown", new Callable<Boolean>() {
            public Boolean call() {
                return display() == d;
            }
        });
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        AppHarness.waitFor(what, condition);
    }

    /**
     * Compares by identity; String.valueOf keeps the description valid even for a null screen.
     */
    static void waitCurrent(final Object screen) throws Exception {
        waitFor(String.valueOf(screen), new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.screen() == screen;
            }
        });
    }

    static Displayable display() {
        return Main.MORANGE.instance.display.getCurrent();
    }

    @Test
    public void fontSizeIsStoredAndTheFormLaidOutAgain() throws Exception {
        // removing the link of a service that has none leaves every row
        int rows = SettingsScreen.getInstance().items.size();
        // Removing a link for a service with none must not drop any row.
        SettingsScreen.getInstance().removeLink(null, BrowserManager.getInstance());
        assertEquals(rows, SettingsScreen.getInstance().items.size());
        SettingsScreen.getInstance().show();
        waitCurrent(SettingsScreen.getInstance());
        key(Canvas.FIRE); // "General Settings", the first link
        final SettingsEventHandler form = SettingsEventHandler.instance;
        waitCurrent(form);
        final ChoiceItem size = (ChoiceItem) form.items.elementAt(0);
        final ChoiceItem clock = (ChoiceItem) form.items.elementAt(1);
        // Item 0 is the font size choice and item 1 the clock choice, named by their setting keys.
        assertEquals("$:FONT_SIZE", size.getName());
        // A positive y shows the form has been laid out, so clockY is a real position.
        waitFor("layout", new Callable<Boolean>() {
            public Boolean call() {
                return clock.y > 0;
            }
        });
        final int before = size.selected, clockY = clock.y;
        // Steps to the next size, wrapping from 2 back to 1: 0 becomes 1, 1 becomes 2, and 2
        // becomes 1, which needs UP instead of DOWN.
        final int after = before < 2 ? before + 1 : 1;
        key(Canvas.FIRE); // opens the chooser on the current size
        waitFor("chooser", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.screen() instanceof SelectionScreen;
            }
        });
        key(after > before ? Canvas.DOWN : Canvas.UP);
        key(Canvas.FIRE);
        waitCurrent(form);
        assertEquals(after, size.selected);
        // The new index must reach both the stored setting and UiAssets.
        assertEquals(String.valueOf(after), Config.get("FONT_SIZE_IDX"));
        assertEquals(after, UiAssets.fontSizeIndex);
        waitFor("the form laid out with the new font", new Callable<Boolean>() {
            public Boolean call() {
                // A larger font should push the clock row down and a smaller one up; the check
                // demands both the right direction and an actual change.
                return (clock.y > clockY) == (after > before) && clock.y != clockY;
            }
        });
        key(Canvas.UP); // the clock choice keeps its own value
        assertEquals("$:CLOCK", clock.getName());
    }

    @Test
    public void secretKeysOpenTheDebugConsoleAndInfoListsMemory() throws Exception {
        // A sequence of 12 directions, each followed by a 450 ms sleep in press, so entering it
        // takes about 5.4 s.
        int[] sequence = {Canvas.UP, Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.LEFT,
            Canvas.RIGHT, Canvas.UP, Canvas.LEFT, Canvas.DOWN, Canvas.RIGHT};
        for (int i = 0; i < sequence.length; i++) key(sequence[i]);
        waitCurrent(Main.MORANGE.instance.logger);
        // In the Options menu, one DOWN from the first entry reaches Info.
        press(CanvasScreen.SOFT_LEFT); // Options: GC, Info, Clear, File, Exit
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        waitFor("the info form", new Callable<Boolean>() {
            public Boolean call() {
                CanvasScreen s = AppHarness.screen();
                // The debug console is itself a BaseForm, so it is excluded; otherwise the check
                // could stop on the console instead of the info form.
                if (!(s instanceof BaseForm) || s == Main.MORANGE.instance.logger) return false;
                Vector items = ((BaseForm) s).items;
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.elementAt(i);
                    if (item instanceof TextBlock && ((TextBlock) item).text.startsWith("TotalMemory: ")) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void searchBarFiltersAListAndDeleteOnEmptyClosesIt() throws Exception {
        final ItemListScreen list = new ItemListScreen("Fruit", 1);
        Vector v = new Vector();
        String[] names = {"apple", "cherry", "banana"};
        for (int i = 0; i < names.length; i++) {
            // The first text of each node is what the search filter matches.
            ConfigNode n = new ConfigNode(list);
            n.texts[0] = names[i];
            v.addElement(n);
        }
        list.addAll(v);
        list.show();
        waitCurrent(list);
        press(Canvas.KEY_NUM0); // opens the search bar
        press(Canvas.KEY_NUM2); // multi-tap: "a"
        waitFor("a search for a", new Callable<Boolean>() {
            public Boolean call() {
                // "a" matches "apple" and "banana" but not "cherry", giving 2.
                return "a".equals(list.getSearchFilter().query) && list.getMatchCount() == 2;
            }
        });
        // A second press of 2 cycles the same letter from "a" to "b", which only "banana"
        // contains.
        press(Canvas.KEY_NUM2); // "b"
        waitFor("b", new Callable<Boolean>() {
            public Boolean call() {
                return "b".equals(list.getSearchFilter().query) && list.getMatchCount() == 1;
            }
        });
        // "apple" is the first row and has no "b", so it is hidden; "banana" stays.
        assertTrue(list.isFilteredOut((BaseItem) v.elementAt(0))); // "apple" is out of view
        assertFalse(list.isFilteredOut((BaseItem) v.elementAt(2)));
        // the same digit right after a delete starts a new letter
        AppHarness.press(Canvas.KEY_NUM3);
        AppHarness.press(c.getKeyCode(Canvas.LEFT));
        AppHarness.press(Canvas.KEY_NUM3);
        waitFor("bd", () -> "bd".equals(list.getSearchFilter().query));
        // The first LEFT takes "bd" back to "b".
        key(Canvas.LEFT);
        key(Canvas.LEFT); // deletes the letter
        key(Canvas.LEFT); // on the empty bar: closes it
        waitFor("the bar closed", new Callable<Boolean>() {
            public Boolean call() {
                // A null query means the bar is closed, and all three rows match again.
                return list.getSearchFilter().query == null && list.getMatchCount() == 3;
            }
        });
        press(Canvas.KEY_NUM2); // a digit goes to the list again, not to a bar
        // With the bar closed, the digit must not reopen a query.
        assertNull(list.getSearchFilter().query);
    }

    @Test
    public void editorHandsTheTextBackToATextItem() throws Exception {
        BaseForm form = new BaseForm("Edit", null, false);
        TextItem field = new TextItem(form, "Name", null, "old", 20, 0, false, 0);
        form.addItem(field);
        form.show();
        waitCurrent(form);
        // FIRE on the focused text field opens the editor, which replaces the canvas on the
        // Display.
        key(Canvas.FIRE);
        waitFor("the editor", new Callable<Boolean>() {
            public Boolean call() {
                return display() instanceof EditTextBox;
            }
        });
        EditTextBox box = (EditTextBox) display();
        assertEquals("old", box.getString());
        box.setString("new text");
        // OK writes the edited string back into the field and returns to the canvas with the same
        // form current.
        box.commandAction(box.okCommand, box);
        assertEquals("new text", field.getValue());
        waitDisplay(c);
        assertSame(form, AppHarness.screen());
    }

    @Test
    public void datePickerSetsAValueItem() throws Exception {
        BaseForm form = new BaseForm("Date", null, false);
        // fields: 2 label "When", 4 mode 1 (date)
        byte[] page = {2, 2, 0, 4, 'W', 'h', 'e', 'n', 4, 0, 4, 0, 0, 0, 1};
        ValueItem item = new ValueItem(form, new ByteArrayInputStream(page));
        form.addItem(item);
        form.show();
        waitCurrent(form);
        // Before a date is picked, the item's value is "0".
        assertEquals("0", item.getValue());
        key(Canvas.FIRE);
        waitFor("the date picker", new Callable<Boolean>() {
            public Boolean call() {
                return display() instanceof DatePickerScreen;
            }
        });
        DatePickerScreen picker = (DatePickerScreen) display();
        // OK is pressed without changing anything, so the picker's initial date is what gets
        // stored.
        picker.commandAction(DatePickerScreen.okCommand, picker);
        waitDisplay(c);
        long value = Long.parseLong(item.getValue());
        // The value is in milliseconds and must lie within 172,800,000 ms, that is 2 days, of now.
        assertTrue("date " + value, Math.abs(value - System.currentTimeMillis()) < 2 * 86400000L);
    }
}
