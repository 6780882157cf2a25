/*
 * Runs FileBrowser.showPreview for one file on its own thread, so reading and decoding the file
 * happen away from the caller; the browser and the path are fixed at construction.
 */
package unnamed;

import multime.MultiME;

public final class FilePreviewThread extends Thread {

  private final String path;
  private final FileBrowser owner;

  static {
    MultiME.classLoaded("FilePreviewThread");
  }

  public FilePreviewThread(FileBrowser owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  public final void run() {
    FileBrowser.showPreviewOf(owner, path);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("FilePreviewThread");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
