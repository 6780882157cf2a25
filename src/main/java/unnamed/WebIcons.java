/*
 * Makes one key object per web icon and registers its image path in UiAssets; screens then pass a
 * key to loadImage, as WebBookmark and WindowList do. The static block and staticClinitSuperClone
 * run the same setup, and staticSuperCleaningRoutine drops every key, so that setup must run again
 * before the icons are used.
 */
package unnamed;

import multime.MultiME;

/**
 * Icon keys for web screens, each registered with an image path in UiAssets. funIcon reuses the
 * existing funKey.
 */
public final class WebIcons extends UiAssets 
{
  public static Object webIcon;
  public static Object funIcon;
  public static Object newTabIcon;
  public static Object pushIcon;
  public static Object bookmarkIcon;
  public static Object historyIcon;

  static
  {
    MultiME.classLoaded("WebIcons");
    webIcon = new Object();
    funIcon = funKey;
    newTabIcon = new Object();
    pushIcon = new Object();
    UiAssets.putImage(webIcon, "/web/_icon.png");
    UiAssets.putImage(newTabIcon, "/web/newtab.png");
    UiAssets.putImage(pushIcon, "/web/push.png");
    bookmarkIcon = new Object();
    historyIcon = new Object();
    UiAssets.putImage(bookmarkIcon, "/web/bookmark.png");
    UiAssets.putImage(historyIcon, "/web/history.png");
  }

  /**
   * Re-running the static setup creates new key objects and registers them again.
   */
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("WebIcons");
    webIcon = new Object();
    funIcon = funKey;
    newTabIcon = new Object();
    pushIcon = new Object();
    UiAssets.putImage(webIcon, "/web/_icon.png");
    UiAssets.putImage(newTabIcon, "/web/newtab.png");
    UiAssets.putImage(pushIcon, "/web/push.png");
    bookmarkIcon = new Object();
    historyIcon = new Object();
    UiAssets.putImage(bookmarkIcon, "/web/bookmark.png");
    UiAssets.putImage(historyIcon, "/web/history.png");
  }

  public static void staticSuperCleaningRoutine()
  {
    // Until staticClinitSuperClone runs again, calls such as loadImage(WebIcons.bookmarkIcon) get
    // a null key.
    webIcon = null;
    funIcon = null;
    newTabIcon = null;
    pushIcon = null;
    bookmarkIcon = null;
    historyIcon = null;
  }
}
