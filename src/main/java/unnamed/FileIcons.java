package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Icon keys of the files component, each registered with an image path in UiAssets.
 */
public final class FileIcons extends UiAssets {
  public static Object docIcon;
  public static Object xlsIcon;
  public static Object txtIcon;
  public static Object imgIcon;
  /** A file space (a root of the server's files). */
  public static Object spaceIcon;

  static {
    MultiME.classLoaded("FileIcons");
    register();
  }

  private static void register() {
    docIcon = new Object();
    xlsIcon = new Object();
    txtIcon = new Object();
    imgIcon = new Object();
    spaceIcon = new Object();
    UiAssets.putImage(docIcon, "/files/doc.png");
    UiAssets.putImage(xlsIcon, "/files/xls.png");
    UiAssets.putImage(txtIcon, "/files/txt.png");
    UiAssets.putImage(imgIcon, "/files/img.png");
    UiAssets.putImage(spaceIcon, "/files/space.png");
  }

  public static Image load(Object key) {
    return UiAssets.loadImage(key);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("FileIcons");
    register();
  }

  public static void staticSuperCleaningRoutine() {
    docIcon = xlsIcon = txtIcon = imgIcon = spaceIcon = null;
  }
}
