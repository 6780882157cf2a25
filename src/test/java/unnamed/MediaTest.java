/*
 * Runs camera and audio flows of the app once it reaches the login screen, with a system property
 * listing JPEG and PNG snapshot encodings. The helpers wait for a dialog on the current screen and
 * answer it by the label of one of its commands. The photo test walks PictureSender through its
 * selection, capture and preview screens to a PhotoCallback. The settings test runs the camera
 * test and checks the stored resolutions. The audio tests play a generated WAV clip and record
 * through the AudioRecorder singleton, whose dialogs report each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The camera (photo, camera settings) and audio (play, record) through the stand-in devices. */
public class MediaTest {
    @BeforeClass
    public static void start() throws Exception {
        // Set before startApp, so the value is in place whenever the app reads it.
        System.setProperty("video.snapshot.encodings", "encoding=jpeg encoding=png");
        AppHarness.startApp();
        AppHarness.waitForScreen(LoginScreen.class);
    }

    /** Answers the box shown with its command labelled label. */
    static void answer(final String label) throws Exception {
        // The test waits until the dialog offering this command is up, so it never answers an
        // earlier or missing dialog.
        AppHarness.waitFor("a box with " + label, () -> {
            Dialog d = AppHarness.screen().dialog;
            return d != null && command(d, label) != null;
        });
        Dialog d = AppHarness.screen().dialog;
        AppHarness.screen().answerDialog(d, command(d, label));
    }

    /**
     * Scans the dialog's options in order and returns the first whose MenuCommand label matches,
     * or null; an option of another type would throw ClassCastException.
     */
    static Command command(Dialog d, String label) {
        for (Object c : d.options) {
            if (label.equals(((MenuCommand) c).label)) return (Command) c;
        }
        return null;
    }

    static String dialogText() throws Exception {
        AppHarness.waitFor("a box", () -> AppHarness.screen().dialog != null);
        return AppHarness.screen().dialog.text;
    }

    @Test
    public void aPhotoReachesTheCallback() throws Exception {
        final List<Object> got = new ArrayList<Object>();
        // Records the bytes and then the image, so index 0 holds the data and index 1 the Image in
        // the asserts.
        PhotoCallback owner = new PhotoCallback() {
            public void onPhotoTaken(byte[] data, Image image) {
                got.add(data);
                got.add(image);
            }

            public void onFileChosen(String name, byte[] data) {
            }

            public byte[] readChunk(int offset, int length) {
                return null;
            }
        };
        PictureSender.start(owner);
        AppHarness.waitForScreen(SelectionScreen.class);
        AppHarness.press(AppHarness.canvas().getKeyCode(javax.microedition.lcdui.Canvas.FIRE)); // "Take a photo"
        AppHarness.waitFor("the viewfinder", () -> Main.MORANGE.instance.display.getCurrent() instanceof CaptureCanvas);
        ((CaptureCanvas) Main.MORANGE.instance.display.getCurrent()).keyPressed(-5);
        AppHarness.waitFor("the preview", () -> AppHarness.screen() instanceof DisplayPage
                && "Preview".equals(((BaseForm) AppHarness.screen()).getTitle()));
        // The preview's first menu command hands the photo to the callback, which the wait below
        // relies on.
        AppHarness.screen().commandAction((Command) ((DisplayPage) AppHarness.screen()).menuCommands.elementAt(0), AppHarness.canvas());
        AppHarness.waitFor("the photo", () -> !got.isEmpty());
        byte[] data = (byte[]) got.get(0);
        // The byte is masked so it compares as unsigned.
        assertEquals(0xFF, data[0] & 0xFF); // JPEG
        int[] size = CameraCapture.currentResolution();
        Image image = (Image) got.get(1);
        // A negative width from currentResolution means no size is chosen, and the image is then
        // expected to be 320 pixels wide; for example {-1, -1} expects 320.
        assertEquals(size[0] < 0 ? 320 : size[0], image.getWidth());
    }

    @Test
    public void cameraTestStoresTheSizesThatWork() throws Exception {
        // Clearing the stored sizes makes the settings screen run its camera test first, announced
        // by the dialog checked next.
        Config.put("CAM_RESOLUTIONS", "");
        SnapshotSupport.getSnapshotFactory().showSettings();
        AppHarness.waitForScreen(CameraSettingsScreen.class);
        assertTrue(dialogText().startsWith("During the testing"));
        answer("OK");
        final CameraSettingsScreen form = (CameraSettingsScreen) AppHarness.screen();
        // The test waits for the single choice item to fill with more than one option, which
        // happens when the camera test is done.
        AppHarness.waitFor("the sizes", () -> form.items.size() == 1 && ((ChoiceItem) form.items.elementAt(0)).items.length > 1);
        assertEquals("1,2,3,4,5,6,7,8", Config.get("CAM_RESOLUTIONS"));
        ChoiceItem sizes = (ChoiceItem) form.items.elementAt(0);
        // Nine options are shown while eight indices, 1 to 8, are stored.
        assertEquals(9, sizes.items.length);
        // Option 6 is 320x240; the default command stores that index as CAM_DEFAULT_RESOLUTION.
        sizes.setSelected(6); // 320x240
        form.commandAction(BaseForm.defaultCommand, AppHarness.canvas());
        assertEquals("6", Config.get("CAM_DEFAULT_RESOLUTION"));
        assertEquals("320x240", SnapshotSupport.getSnapshotFactory().getResolutionLabel());
    }

    @Test
    public void aClipPlaysAndItsEndIsReported() throws Exception {
        // The clip is 1600 zero bytes: 16-bit mono frames take 2 bytes, so 800 frames, which at
        // 8000 Hz is 0.1 s of silence.
        byte[] pcm = new byte[1600];
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000f, 16, 1, true, false), 800),
                AudioFileFormat.Type.WAVE, wav);
        assertTrue(AudioRecorder.getInstance().play(new ByteArrayInputStream(wav.toByteArray()), "audio/x-wav", 1));
        // The end of playback is reported by a "Stopped." dialog on the current screen.
        AppHarness.waitFor("the clip's end", () -> AppHarness.screen().dialog != null && "Stopped.".equals(AppHarness.screen().dialog.text));
    }

    @Test
    public void aRecordingReachesItsListener() throws Exception {
        final List<Object> got = new ArrayList<Object>();
        AudioRecorder.getInstance().startRecording(new RecordListener() {
            public void onRecorded(byte[] data, String contentType) {
                got.add(data);
                got.add(contentType);
            }
        });
        answer("Record");
        assertEquals("Recording...", dialogText());
        // This gives the recorder 300 ms of input before Stop.
        Thread.sleep(300);
        answer("Stop");
        assertTrue(dialogText().endsWith("bytes recorded."));
        answer("Use");
        AppHarness.waitFor("the recording", () -> !got.isEmpty());
        // A WAV file begins with the ASCII bytes "RIFF".
        assertEquals("RIFF", new String((byte[]) got.get(0), 0, 4, "US-ASCII"));
        assertEquals("audio/x-wav", got.get(1));
    }

    @Test
    public void useWithNothingRecordedSaysSo() throws Exception {
        // The listener fails the test if it is ever called, since there is nothing to deliver.
        AudioRecorder.getInstance().startRecording(new RecordListener() {
            public void onRecorded(byte[] data, String contentType) {
                throw new AssertionError("nothing was recorded");
            }
        });
        // What the player reports when the microphone gave nothing.
        AudioRecorder.getInstance().onRecorded(null, null);
        answer("Use");
        assertEquals("No audio recorded.", dialogText());
        // The left soft key dismisses the message box.
        AppHarness.press(CanvasScreen.SOFT_LEFT);
    }
}
