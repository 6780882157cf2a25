/*
 * Takes a camera snapshot on its own thread at the current capture resolution, then restores the
 * owner's display and shows the preview. A failure is only logged, so the preview step then
 * receives a null snapshot.
 */
package unnamed;

import Main.MORANGE;

import multime.MultiME;

public final class SnapshotThread extends Thread {
   private final CaptureCanvas owner;

   static {
      MultiME.classLoaded("SnapshotThread");
   }

   public SnapshotThread(CaptureCanvas owner) {
      this.owner = owner;
   }

   public final void run() {
      byte[] snapshot = null;

      try {
         int[] resolution = CameraCapture.currentResolution();
         // The locator is built from the resolution's width and height and logged before the
         // capture.
         String locator = CameraCapture.buildSizedUrl(resolution[0], resolution[1]);
         Main.MORANGE.instance.logger.log("Cam: " + locator);
         snapshot = CameraCapture.getVideoControl(CaptureCanvas.getOwner(this.owner)).getSnapshot(locator);
      } catch (Exception e) {
         Main.MORANGE.instance.logger.log("Snapshot: " + e);
      }

      // Runs whether or not the capture worked, so the display is restored after a failed snapshot
      // too.
      CameraCapture.restoreDisplayOf(CaptureCanvas.getOwner(this.owner));
      CameraCapture.showPreviewOf(CaptureCanvas.getOwner(this.owner), snapshot);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("SnapshotThread");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
