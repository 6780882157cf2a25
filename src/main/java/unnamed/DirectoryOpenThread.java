/*
 * Runs FileBrowser.openDirectory for one path on its own thread, so listing a folder happens away
 * from the caller; the browser and the path are fixed at construction.
 */
package unnamed;

import multime.MultiME;

public final class DirectoryOpenThread extends Thread {

  private final String path;
  private final FileBrowser owner;

  static {
    MultiME.classLoaded("DirectoryOpenThread");
  }

  public DirectoryOpenThread(FileBrowser owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  public final void run() {
    FileBrowser.openDirectoryOf(owner, path);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("DirectoryOpenThread");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
