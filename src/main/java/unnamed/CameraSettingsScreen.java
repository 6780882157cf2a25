/*
 * Lets the user pick a camera picture size from the sizes this phone was found to support, and
 * finds those sizes by probing the camera. show lists the indexes saved under CAM_RESOLUTIONS, and
 * when that list is empty it starts run on a new thread. run takes a snapshot at each entry of
 * CameraCapture.resolutions, saves the ones that succeed, resets the default to 0 and rebuilds the
 * list. resolutionIndexes maps each list row back to its index into CameraCapture.resolutions, so
 * handleCommand can store the chosen row under CAM_DEFAULT_RESOLUTION.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import multime.MultiME;

public final class CameraSettingsScreen extends BaseForm implements Runnable, ProgressReporter {
    private Command testCommand = new Command(Strings.lookup("Test camera"), Command.SCREEN, 0);

    private ChoiceItem sizeList;

    /**
     * Parallel to the list rows: row 0 is Phone default and maps to 0, and each later row holds
     * the CameraCapture.resolutions index it shows.
     */
    private int[] resolutionIndexes;

	public ProgressListener progressListener;

    static {
        MultiME.classLoaded("CameraSettingsScreen");
    }

    public CameraSettingsScreen() {
        super(Strings.lookup("Camera Settings"), null, false);
    }

    public final void show() {
        String resolutions = Config.get("CAM_RESOLUTIONS");
        // The list is built before any test so the form always has content. An empty or missing
        // saved list starts a test in the background, and run waits until this screen is current.
        populateResolutions(resolutions, Integer.parseInt(Config.getValue("CAM_DEFAULT_RESOLUTION", "0")));
	
        if (StringUtil.isEmpty(resolutions)) {
            startTesting();
        }
        super.show();
    }

	/*
	 * Kaydedilmis cozunurlukleri gosterir.
	 */
    private void populateResolutions(String resolutions, int selectedResolution) {
	
        setActive(false);
	super.clear();
        Tokenizer tok = new Tokenizer(resolutions, ",");
        // Both arrays get one slot per token plus the Phone default row. Example: "2,5" with
        // selected 5 gives rows Phone default and the sizes at indexes 2 and 5, resolutionIndexes
        // {0,2,5} and initial selection 2. Tokens outside CameraCapture.resolutions are skipped,
        // which leaves unused slots at the end.
        String[] options = new String[tok.countTokens() + 1];	
        resolutionIndexes = new int[tok.countTokens() + 1];
        options[0] = Strings.lookup("Phone default");
        resolutionIndexes[0] = 0;
        int index = 0;
        int listIndex = 1;
        while (tok.hasMoreTokens()) {
            int resIndex = Integer.parseInt(tok.nextToken());
            if (resIndex >= 0 && resIndex < CameraCapture.resolutions.length) {
                options[listIndex] = CameraCapture.resolutions[resIndex][0] + "x" + CameraCapture.resolutions[resIndex][1];
                resolutionIndexes[listIndex] = resIndex;
                if (resIndex == selectedResolution) {
                    index = listIndex;
                }
                listIndex++;
            }
        }
        addItem(sizeList = new ChoiceItem(this, Strings.lookup("Select picture size"), null, options, null, index));
        refreshView();
	
        setActive(true);
    }

    /**
     * Any exception, including one for an unsupported size, returns false, so the test just leaves
     * that size out and goes on.
     */
    private static boolean takeSnapshot(VideoControl control, int width, int height) {
        try {
            control.getSnapshot(CameraCapture.buildSizedUrl(width, height));
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public final void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    private void startTesting() {
        new Thread(this).start();
    }

    /**
     * A failing stop is ignored so that close still runs.
     */
    private static void closePlayer(Player player) {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {

            }
            player.close();
        }
    }
	/*
	 * Bu fonksiyonda yeni cozunurluklerin bilgisi alinmakta, ayni zamanda
	 * desteklenen cozunurlukler yeniden duzenlenmektir.
	 */
    public final void run() {
        //wait for display
        while (CanvasScreen.instance.currentScreen != this) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }
        }
        // The permission notice is raised only once this screen is shown, and the loop below polls
        // every 200 ms until the dialog is dismissed, so the camera prompt comes after it.
        showMessage(Strings.lookup("During the testing, if your phone asks you for permission to access the camera, please select \"Yes\"."), 1);
        while (dialog != null) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }
        }

        showProgress(Strings.lookup("Testing camera"));
        // Every early return below only hides progress and leaves the saved list and default
        // unchanged.
        Player player = CameraCapture.createCapturePlayer(null);
        if (player == null) {
            hideProgress();
            return;
        }
        VideoControl control = null;
        PreviewCanvas canvas = new PreviewCanvas(this);
        try {
            player.realize();
            if ((control = (VideoControl) player.getControl("VideoControl")) == null) {
                closePlayer(player);
                hideProgress();
                return;
            }
            // The player is started with direct video on a PreviewCanvas that draws nothing, and
            // getSnapshot is then tried on it.
            control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
            player.start();
        } catch (Exception e) {
            closePlayer(player);
            hideProgress();
            return;
        }

        StringBuffer buffer = new StringBuffer();
        // Index 0 is skipped because row 0 stands for Phone default. Cancelling stops the loop
        // early, but the sizes found so far are still saved. Progress example: with 5 resolutions,
        // i=1 shows 40% and i=4 shows 100%.
        for (int i = 1; i < CameraCapture.resolutions.length && !cancelled; i++) {
            showProgress(Strings.lookup("Testing camera") + " " + (i + 1) * 100 / CameraCapture.resolutions.length + "%");
            if (takeSnapshot(control, CameraCapture.resolutions[i][0], CameraCapture.resolutions[i][1])) {
                buffer.append(i).append(",");
            }
        }

        closePlayer(player);

        // Drops the trailing comma, so "1,3," becomes "1,3". If no size succeeded the string stays
        // empty, and the next show starts another test.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        String supportedResolutions = buffer.toString();
        Config.put("CAM_RESOLUTIONS", supportedResolutions);
        // The old default may not be in the new list, so the default goes back to Phone default.
        Config.put("CAM_DEFAULT_RESOLUTION", "0");
        CameraCapture.defaultResolutionIndex = 0;
        CameraCapture.updateResolutionLabel();
        hideProgress();
        populateResolutions(supportedResolutions, 0);
    }

    public final void addCommands(Vector commands) {
        addCommand(commands, testCommand);
        addCommand(commands, defaultCommand);
        addCommand(commands, backCommand);
    }

    public final boolean handleCommand(Command command) {
        if (command == testCommand) {
            startTesting();
        } else if (command == defaultCommand) {
            // sizeList.selected is a row number, and resolutionIndexes turns it into the
            // resolution index that is stored.
            CameraCapture.defaultResolutionIndex = resolutionIndexes[sizeList.selected];
            Config.put("CAM_DEFAULT_RESOLUTION", String.valueOf(CameraCapture.defaultResolutionIndex));
            CameraCapture.updateResolutionLabel();
            close();
        } else {
            // Other commands, such as back, are left to the caller.
            return false;
        }
        return true;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("CameraSettingsScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
