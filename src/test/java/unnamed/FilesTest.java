/*
 * Exercises the files component: browsing the server's file space, saving a downloaded attachment
 * onto the phone twice, and picking local files through a filtered picker that hands back the file
 * bytes. Before the app starts, the class points the phone's file root at a fresh temp directory
 * and logs in. Helpers snapshot the shown rows, poll until the rows settle, and walk the picker
 * from its roots into "e/" and the folders below. The two tests share the temp directory but run
 * in no fixed order, which is why the save test ignores the pics folder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.FileSpace;

/** The files component (server file space, attachments saved to the phone) and the local file picker. */
public class FilesTest {
    /**
     * The phone's file root; saved files are read back from its e subfolder.
     */
    static File phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Files.createTempDirectory("phone").toFile();
        // Set before the app starts, so the app's file system uses the temp directory.
        System.setProperty("file.root", phone.getPath());
        AppHarness.startLoggedIn("alice", "alice1");
        AppHarness.waitFor("the home page", () -> AppHarness.screen() instanceof DisplayPage && rows().contains("Files"));
    }

    /** The items of the screen shown. */
    static Object[] items() {
        BaseForm f = (BaseForm) AppHarness.screen();
        // Copies the rows under the list's lock, so a list being changed by the app thread is read
        // whole.
        synchronized (f.items) {
            return f.items.toArray();
        }
    }

    /** The row texts of the screen shown. */
    static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (Object item : items()) {
            // ActionItems contribute their first display text and any other item its simple class
            // name, so unexpected items still show up in the compared row list.
            rows.add(item instanceof ActionItem ? ((ActionItem) item).getDisplayText(0) : item.getClass().getSimpleName());
        }
        return rows;
    }

    /** Waits until the screen shows these rows and no box. */
    static void expectRows(String expected) throws Exception {
        // Polls every 50 ms for up to 15 seconds, then asserts anyway, so a timeout fails with the
        // actual rows in the message.
        long end = System.currentTimeMillis() + 15000;
        while (!(AppHarness.screen().dialog == null && expected.equals(rows().toString())) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(expected, rows().toString());
    }

    /** Focuses the row named text and presses FIRE on it. */
    static void open(String text) {
        BaseForm f = (BaseForm) AppHarness.screen();
        for (Object item : items()) {
            // Every matching row is focused in turn, so the last match wins; FIRE is pressed even
            // when nothing matched.
            if (item instanceof ActionItem && text.equals(((ActionItem) item).getDisplayText(0))) f.showItem((BaseItem) item);
        }
        AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
    }

    @Test
    public void browsesTheServerSpaceAndGoesUp() throws Exception {
        open("Files"); // the home page's entry, a "mofiles:" link
        expectRows("[MoSpace, Public]");
        open("MoSpace");
        expectRows("[.., Documents, Music, Photos]");
        open("Documents");
        expectRows("[.., welcome.txt]");
        // The file row's second text is its size.
        assertEquals("1KB", ((FileItem) items()[1]).getDisplayText(1));
        open("..");
        expectRows("[.., Documents, Music, Photos]");
        open("..");
        expectRows("[MoSpace, Public]");
    }

    /** The box shown on the screen, once one with text starting with prefix is up. */
    static String dialog(final String prefix) throws Exception {
        AppHarness.waitFor("a box \"" + prefix + "\"", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = AppHarness.screen().dialog;
                return d != null && d.text.startsWith(prefix);
            }
        });
        return AppHarness.screen().dialog.text;
    }

    /** Waits until the picker has listed a folder: it is active again and its rows stay put. */
    static List<String> listed() throws Exception {
        // Two snapshots 300 ms apart must match while the form is active; the first check always
        // fails, because a list's string is never empty.
        String before = "";
        while (!(((BaseForm) AppHarness.screen()).isActive() && before.equals(rows().toString()))) {
            before = rows().toString();
            Thread.sleep(300);
        }
        return rows();
    }

    /** From wherever the picker is, up to the roots, then into e/ and on into folders. */
    static void pickerTo(String... folders) throws Exception {
        AppHarness.waitForScreen(FileBrowser.class);
        List<String> path = new ArrayList<String>(Arrays.asList(folders));
        // The picker's roots include "e/", so the walk goes back up through ".." to the roots,
        // then opens e/ and each named folder in turn, asserting each is listed.
        path.add(0, "e/");
        while (listed().contains("..")) {
            open("..");
        }
        for (String f : path) {
            assertTrue(f + " in " + rows(), listed().contains(f));
            open(f);
        }
        // The final listed() waits for the last opened folder to finish listing.
        listed();
    }

    @Test
    public void savesAnAttachmentAndNumbersATakenName() throws Exception {
        // Bytes of i*7 cut to a byte vary along the data, so chunks written out of order or
        // repeated would break the array comparison.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        // The returned reference is what download takes to fetch the file.
        String ref = ((FileSpace) AppHarness.server.handlers.get(FileSpace.TYPE)).put("alice", "Mail/report.txt", data);
        // The 5000 bytes then arrive in three chunks: 2000, 2000 and 1000.
        Main.MORANGE.instance.availableMemory = 20000; // chunks of 2000 bytes
        // Saving the same name twice: the first round writes report.txt, and the second must pick
        // a numbered name such as report(1).txt; both rounds report "/e/".
        for (int round = 0; round < 2; round++) {
            ((FilesService) ServiceLocator.lookup("FilesInterface")).download(ref, "report.txt", data.length);
            pickerTo();
            // The save command is sent straight to the screen rather than through its menu; the
            // left soft key then dismisses the result box.
            AppHarness.screen().commandAction(BaseForm.saveCommand, AppHarness.canvas());
            assertEquals("File saved at:\n/e/", dialog("File saved at:"));
            AppHarness.press(CanvasScreen.SOFT_LEFT);
        }
        assertArrayEquals(data, Files.readAllBytes(new File(phone, "e/report.txt").toPath()));
        List<String> names = new ArrayList<String>(Arrays.asList(new File(phone, "e").list()));
        // pics is removed from the count because the picker test may have created it first.
        names.remove("pics");
        assertEquals(2, names.size());
        for (String n : names) assertTrue(n, n.matches("report(\\(\\d+\\))?\\.txt"));
    }

    @Test
    public void picksOnlyFilteredFilesAndHandsBackTheirBytes() throws Exception {
        File pics = new File(phone, "e/pics");
        pics.mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpeg", new File(pics, "a.jpg"));
        Files.write(new File(pics, "b.txt").toPath(), "notes".getBytes("UTF-8"));
        // The filter lists only .jpg and .txt, so c.png must not appear in the rows.
        Files.write(new File(pics, "c.png").toPath(), new byte[] {1, 2, 3});
        final List<Object> chosen = new ArrayList<Object>();
        // onFileChosen records the name and then the bytes, so each round reads two entries from
        // chosen.
        FileHandler handler = new FileHandler() {
            public void onFileChosen(String name, byte[] data) {
                chosen.add(name);
                chosen.add(data);
            }

            public byte[] readChunk(int offset, int length) {
                return null;
            }
        };
        // Each round opens a new picker, because choosing a file closes it.
        for (String name : new String[] {"a.jpg", "b.txt"}) {
            FileSystemSupport.getInstance().pickFile(handler, new String[] {".jpg", ".txt"});
            pickerTo("pics/");
            expectRows("[.., a.jpg, b.txt]");
            open(name);
            AppHarness.waitForScreen(DisplayPage.class);
            // The preview counts as loaded once no box is up and the page holds more than three
            // items.
            AppHarness.waitFor("the preview", new Callable<Boolean>() {
                public Boolean call() {
                    return AppHarness.screen().dialog == null && ((BaseForm) AppHarness.screen()).items.size() > 3;
                }
            });
            // the preview opens with its group open, and it can be closed
            assertTrue(((CollapsibleBlock) items()[0]).isCollapsible());
            // The first CommandButton is focused and the loop stops there; FIRE on it hands the
            // file to the handler.
            for (Object item : items()) {
                if (item instanceof CommandButton) ((BaseForm) AppHarness.screen()).showItem((BaseItem) item);
                if (item instanceof CommandButton) break;
            }
            AppHarness.press(AppHarness.canvas().getKeyCode(Canvas.FIRE));
            AppHarness.waitFor("the chosen file", new Callable<Boolean>() {
                public Boolean call() {
                    return chosen.size() > 0;
                }
            });
            // Removing both entries leaves chosen empty for the next round's wait; the bytes must
            // equal the file on disk.
            assertEquals(name, chosen.remove(0));
            assertArrayEquals(Files.readAllBytes(new File(pics, name).toPath()), (byte[]) chosen.remove(0));
        }
    }
}
