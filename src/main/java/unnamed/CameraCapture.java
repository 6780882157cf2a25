/*
 * Captures a still photo with the device camera and lets the user accept or discard it. takePhoto
 * remembers the current screen and creates a capture player, trying the image locator first and
 * the video locator second. It attaches the player's VideoControl to a full-screen CaptureCanvas
 * and starts it. showPreview decodes the captured bytes into a page with Use and Discard commands,
 * and commandAction hands the bytes and image to the callback given to takePhoto. Resolution state
 * is static: an index read once from configuration picks a width/height pair, and
 * updateResolutionLabel formats that pair. Static accessors expose the video control, the display
 * restore and the preview to code outside the class.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import multime.MultiME;

/**
 * 拍照和设置分辨率用的东西, 实现了 CameraApi 接口
 */
public final class CameraCapture implements CameraApi, CommandListener {

  static {
    // Registers the class with MultiME as loaded; staticClinitSuperClone repeats this registration
    // and also resets the static fields.
    MultiME.classLoaded("CameraCapture");
  }

  /**
   * Both commands are matched by identity in commandAction, and each appears both in the preview
   * menu and as a button on the page.
   */
  private Command useCommand = new Command(Strings.lookup("Use photo"), Command.SCREEN, 0);
  private Command discardCommand = new Command(Strings.lookup("Discard"), Command.BACK, 1);
  /**
   * Set by takePhoto and cleared again when taking the photo fails; invoked only when the user
   * picks Use photo.
   */
  private PhotoCallback callback;
  private VideoControl videoControl;
  private Player player;
  /**
   * The screen that was current when takePhoto began; restoreDisplay switches back to it and then
   * clears it.
   */
  private Displayable returnScreen;
  /**
   * previewForm, photo and photoData are all set by showPreview and are read later by
   * commandAction.
   */
  public DisplayPage previewForm;
  public Image photo;
  public byte[] photoData;
  /**
   * Either "WxH" for the selected pair, or empty when the pair holds a negative value.
   */
  private static String resolutionLabel;
  /**
   * Entry 0 holds -1 for both values, so no size is given; entries 1 to 4 have the first value
   * smaller, and entries 5 to 8 hold the same pairs swapped.
   */
  public static int[][] resolutions = { { -1, -1 }, { 120, 160 },
      { 240, 320 }, { 288, 352 }, { 480, 640 }, { 160, 120 },
      { 320, 240 }, { 352, 288 }, { 640, 480 } };
  /**
   * -1 means the configuration has not been read yet, and getSelectedResolution loads the index on
   * first use.
   */
  public static int defaultResolutionIndex = -1;

  public CameraCapture() {
    // Refreshes the shared label so that getResolutionLabel reflects the configured index from the
    // moment the object exists.
    updateResolutionLabel();
  }

  /**
   * For example, index 2 gives {240, 320} and the label "240x320", while index 0 gives {-1, -1}
   * and an empty label.
   */
  public static void updateResolutionLabel() {
    int[] sizes;
    resolutionLabel = (sizes = getSelectedResolution())[0] >= 0
        && sizes[1] >= 0 ? sizes[0] + "x" + sizes[1] : "";
  }

  /**
   * Appends the size only when both values are positive: (320, 240) gives the encoding plus
   * "&width=320&height=240", while (-1, -1) or a zero gives the encoding alone.
   */
  public static String buildSizedUrl(int width, int height) {
    return width > 0 && height > 0 ? SnapshotSupport.snapshotEncoding
        + "&width=" + width + "&height=" + height
        : SnapshotSupport.snapshotEncoding;
  }

  public static Player createCapturePlayer(String options) {
    Player player;
    try {
      player = Manager.createPlayer("capture://image"
          + (StringUtil.isEmpty(options) ? "" : "?" + options));
    } catch (Exception e) {
      try {
        player = Manager.createPlayer("capture://video"
            + (StringUtil.isEmpty(options) ? "" : "?" + options));
      } catch (Exception e1) {
        player = null;
      }
    }
    return player;
  }

  public final void commandAction(Command result, Displayable displayable) {
    // MultiME.previewCommandAction gets the first chance at the command; when it returns true,
    // nothing below runs.
    if (!MultiME.previewCommandAction(this, result, displayable)) {
      if (result == discardCommand) {
        previewForm.close();
      } else if (result == useCommand) {
        // The form beneath the preview, when it is a BaseForm, stays inactive from before the
        // preview closes until the callback returns, and is then reactivated; any other previous
        // screen is not touched.
        BaseForm form = null;
        if (previewForm.previous instanceof BaseForm) {
          form = (BaseForm) previewForm.previous;
          form.setActive(false);
        }
        previewForm.close();
        callback.onPhotoTaken(photoData, photo);
        if (form != null) {
          form.setActive(true);
        }
      }
    }
  }

  /**
   * Shows no page when decoding fails, so the callback passed to takePhoto is never invoked for
   * that capture.
   */
  private void showPreview(byte[] data) {
    photoData = data;
    photo = photoData == null ? null : ImageLoader.createImage(photoData,
        0, photoData.length);
    // Both null and UiAssets.emptyImage count as a failed decode.
    if (photo == null || photo == UiAssets.emptyImage) {
      CanvasScreen.instance.currentScreen.showMessage(Strings
          .lookup("Cannot capture the picture."), 1);
      return;
    }
    Vector commands;
    (commands = new Vector()).addElement(useCommand);
    commands.addElement(discardCommand);
    previewForm = new DisplayPage();
    previewForm.setCommandHandler(this);
    previewForm.setTitle(Strings.lookup("Preview"));
    previewForm.menuCommands = commands;
    // The preview content sits between this opened CollapsibleBlock and the one added last.
    previewForm.addItem(new CollapsibleBlock(previewForm, "", -1,
        true, (byte) 1)
        .setOpen(true));
    // Display the preview form with information
    previewForm.addItem(new ImageItem(previewForm, DataIO.scaleToWidth(photo,
        CanvasScreen.screenWidth - 12)));
    previewForm.addLine("");
    previewForm
        .addLine(Strings.lookup("Dimension") + ": " + photo.getWidth() + "x" + photo.getHeight());
    previewForm
        .addLine(Strings.lookup("Data Size") + ": " + (photoData == null ? 0 : photoData.length) + " " + Strings.lookup("Bytes"));
    previewForm.addItem(new CommandButton(previewForm, useCommand, 1));
    previewForm.addItem(new CommandButton(previewForm, discardCommand, 10));
    previewForm.addItem(new CollapsibleBlock(previewForm, "", -1, true, (byte) 2));
    previewForm.show();
  }

  /**
   * This method restores the original screen and cleans up.
   */
  private void restoreDisplay() {
    // Display.setCurrent may take effect later than the call, so the loop polls every 200 ms until
    // returnScreen is really current; only after that is the player stopped and closed.
    MORANGE.instance.display.setCurrent(returnScreen);
    // Wait for returnScreen
    while (MORANGE.instance.display.getCurrent() != returnScreen) {
      try {
        Thread.sleep(200);
      } catch (Exception e) {
      }
    }
    // Clean up
    if (player != null) {
      // A failing stop is ignored, so close still runs.
      try {
        player.stop();
      } catch (Exception e) {
      }
      player.close();
    }
    // Clearing the fields leaves nothing from this capture for the next takePhoto.
    returnScreen = null;
    videoControl = null;
    player = null;
  }

  /**
   * 创建一个新的拍照画面
   */
  private Canvas createFullScreenCanvas() {
    // The canvas keeps this object as its owner, which it returns from CaptureCanvas.getOwner.
    CaptureCanvas canvas;
    (canvas = new CaptureCanvas(this)).setFullScreenMode(true);
    return canvas;
  }

  /**
   * Reads CAM_DEFAULT_RESOLUTION only while the index is negative. For example, "4" gives {480,
   * 640}, while "12" is out of range and falls back to entry 0. A negative configured value leaves
   * the index negative, so the setting is read again on every call.
   */
  private static int[] getSelectedResolution() {
    if (defaultResolutionIndex < 0) {
      defaultResolutionIndex = Integer
          .parseInt(Config.getValue("CAM_DEFAULT_RESOLUTION", "0"));
    }
    if (defaultResolutionIndex >= 0
        && defaultResolutionIndex < resolutions.length) {
      return resolutions[defaultResolutionIndex];
    }
    return resolutions[0];
  }

  public final void showSettings() {
    new CameraSettingsScreen().show();
  }

  public final String getResolutionLabel() {
    return resolutionLabel;
  }

  /**
   * The order matters: the current screen is saved before the canvas replaces it, and realize must
   * come before getControl. initDisplayMode must come before setDisplaySize, and the player is
   * started before the canvas is made current and the video visible. Returns true once the
   * viewfinder is up; on any failure it returns false after showing a message.
   */
  public final boolean takePhoto(PhotoCallback callback) {
    try {
      // Initialize the data fields
      this.callback = callback;
      returnScreen = MORANGE.instance.display.getCurrent();
      // Initialize the Player
      player = createCapturePlayer(null);
      if (player == null) {
        throw new Exception("Cannot initialize player.");
      }
      // Initialize VideoControl player and add the video to the
      // screen.
      player.realize();
      videoControl = (VideoControl) player.getControl("VideoControl");
      if (videoControl == null) {
        throw new Exception("VideoControl not initialized.");
      }
      // Initialize a canvas with VideoControl and set it to
      // current screen
      Canvas canvas = createFullScreenCanvas();
      // USE_DIRECT_VIDEO draws the video onto the given Canvas itself, which is why CaptureCanvas
      // paints nothing.
      videoControl.initDisplayMode(
          VideoControl.USE_DIRECT_VIDEO, canvas);
      videoControl.setDisplaySize(canvas.getWidth(), canvas
          .getHeight());
      player.start();
      MORANGE.instance.display.setCurrent(canvas);
      videoControl.setVisible(true);
      return true;
    } catch (Exception e) {
      // Any failure in the steps above ends here: the player is closed if it exists, and the
      // callback is dropped, so no later preview reaches it.
      MORANGE.instance.logger.log("VideoCapture not supported: " + e);
      if (player != null) {
        player.close();
      }
      player = null;
      videoControl = null;
      CanvasScreen.instance.currentScreen.showMessage(Strings
          .lookup("Cannot capture the picture."), 1);
      this.callback = null;
      return false;
    }
  }

  /**
   * Public form of getSelectedResolution, with the same lazy configuration read.
   */
  public static int[] currentResolution() {
    return getSelectedResolution();
  }

  public static VideoControl getVideoControl(CameraCapture capture) {
    return capture.videoControl;
  }

  public static void restoreDisplayOf(CameraCapture capture) {
    capture.restoreDisplay();
  }

  public static void showPreviewOf(CameraCapture capture, byte[] data) {
    capture.showPreview(data);
  }

  /**
   * Puts the static fields back to their class-load values, including -1, so the configuration is
   * read again.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("CameraCapture");
    resolutions = new int[][] { { -1, -1 }, { 120, 160 },
        { 240, 320 }, { 288, 352 }, { 480, 640 }, { 160, 120 },
        { 320, 240 }, { 352, 288 }, { 640, 480 } };
    defaultResolutionIndex = -1;
  }

  public static void staticSuperCleaningRoutine() {
    // With the index at 0 rather than -1, getSelectedResolution returns entry 0 without reading
    // the configuration again.
    defaultResolutionIndex = 0;
    resolutionLabel = null;
  }
}
