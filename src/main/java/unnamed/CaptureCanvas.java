package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Full-screen viewfinder for CameraCapture. The video is drawn by VideoControl, so paint draws
 * nothing. The first key press or pointer release starts a SnapshotThread.
 */
public final class CaptureCanvas extends Canvas implements PublicKeys {

  private final CameraCapture owner;
  /** Set by the first press, so one snapshot is taken. */
  private boolean taken;

  static {
    MultiME.classLoaded("CaptureCanvas");
  }

  public CaptureCanvas(CameraCapture owner) {
    this.owner = owner;
  }

  private void launchAction() {
    if (taken) {
      return;
    }
    taken = true;
    new SnapshotThread(this).start();
  }

  public void keyPressed(int keyCode) {
    MultiME.globalKeyPressed(this, keyCode);
  }

  /**
   * Only the first press takes the photo.
   */
  public void __keyPressed(int arg0) {
    launchAction();
  }

  public final void pointerReleased(int x, int y) {
    launchAction();
  }

  public void keyRepeated(int keyCode) {
    MultiME.globalKeyRepeated(this, keyCode);
  }

  public void __keyRepeated(int k) {
  }

  public void keyReleased(int keyCode) {
    MultiME.globalKeyReleased(this, keyCode);
  }

  public void __keyReleased(int k) {
  }

  public final void paint(Graphics graphics) {
  }

  public static CameraCapture getOwner(CaptureCanvas canvas) {
    return canvas.owner;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("CaptureCanvas");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
