/*
 * Holds shared UI drawing resources in static fields. The static initializer reads the font size
 * index from Config and builds the four fonts and the baseline offset. It then records resource
 * paths under identity keys, builds three small images from literal pixel arrays, and makes eight
 * spinner frames from two loaded images. loadImage decodes a recorded path on first use and
 * replaces it in the table. getGrayscaleImage and getTintedImage add per-key caches of derived
 * copies on top of it. staticClinitSuperClone repeats all initialization with new keys and empty
 * caches. staticSuperCleaningRoutine nulls the tables, so the accessors need a reinitialization
 * before they can be used again.
 */
package unnamed;

import Main.MORANGE;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

/**
 * Drawable resource bank: loads and caches icons, generates greyscale and
 * tinted-grey variants, holds a few small generated images and selects the
 * set of UI fonts (with a configurable size index from the settings).
 */
public class UiAssets {

  // ---- Resource keys (identity objects used to look up images in the cache)
  public static Object messageKey = new Object();
  /**
   * Keys match by identity, so lookups succeed only with the very object passed to putImage.
   * staticClinitSuperClone replaces every key, and any reference to an old key then resolves to
   * emptyImage.
   */
  public static Object contactKey = new Object();
  public static Object chatKey = new Object();
  public static Object addKey = new Object();
  public static Object okButtonKey = new Object();
  public static Object cancelButtonKey = new Object();
  public static Object uncheckedKey = new Object();
  public static Object checkedKey = new Object();
  public static Object smileysKey = new Object();
  public static Object fileUpKey = new Object();
  public static Object folderKey = new Object();
  public static Object funKey = new Object();
  public static Object chatRoomKey = new Object();
  public static Object editKey = new Object();
  public static Object busyKey = new Object();
  public static Object awayKey = new Object();
  public static Object phoneKey = new Object();
  public static Object mobileKey = new Object();
  public static Object smsKey = new Object();
  public static Object homeKey = new Object();
  public static Object toOpenKey = new Object();
  public static Object toCloseKey = new Object();
  public static Object frameKey = new Object();
  public static Object tickKey = new Object();
  public static Object recordButtonKey = new Object();
  public static Object playButtonKey = new Object();
  public static Object stopButtonKey = new Object();
  public static Object progressKey = new Object();
  public static Object logoKey = new Object();
  public static Object titleImageKey = new Object();

  // ---- Tile / placeholder image resources
  public static Image dropDownArrow, patternImageB, patternImageC;
  /**
   * A 1×1 image that loadImage returns whenever a key is missing, fails to decode or holds an
   * unexpected type.
   */
  public static Image emptyImage;
  /**
   * Blank mutable images, 16×16 and 10×10, created before any image loading, so they exist even if
   * loading throws.
   */
  public static Image placeholder16, placeholder10;
  public static Image spinBackground;
  /**
   * Eight frames: 0 and 1 are loaded, then each pair is repeated rotated by 90, 180 and 270
   * degrees. Even indices always derive from frame 0 and odd indices from frame 1.
   */
  public static Image[] spinFrames;

  // ---- Resource cache and the derived (greyscale / tinted) copies
  private static Hashtable imageByKey = new Hashtable();
  /**
   * Values are either a path String that has not been decoded yet or a decoded Image. loadImage
   * swaps the first kind for the second.
   */
  private static Hashtable grayscaleCache = new Hashtable();
  private static Hashtable tintedCache = new Hashtable();

  // ---- Fonts: several sizes derived from a user-selectable index
  public static int fontSizeIndex = 0;
  /**
   * The three entries run from small to large.
   */
  private static int[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
  /**
   * Plain and bold at the selected size, plus plain and bold one size step larger, all in the
   * system face.
   */
  public static Font baseFont, boldFont, largeFont, largeBoldFont;
  /**
   * fontHeight is the plain font's height. baselineOffset is the vertical correction that
   * initFonts measures for it.
   */
  public static int fontHeight, baselineOffset;

  static {
    // Fonts are set up before any image work, so they are ready even if a later step throws.
    MultiME.classLoaded("UiAssets");
    placeholder16 = Image.createImage(16, 16);
    placeholder10 = Image.createImage(10, 10);
    emptyImage = Image.createImage(1, 1);
    try {
      // A missing or non-numeric setting falls back to index 0. A numeric value outside 0..2
      // passes through to initFonts.
      fontSizeIndex = Integer.parseInt(
          Config.getValue("FONT_SIZE_IDX", "0"));
    }
    catch (Exception ex) {
      fontSizeIndex = 0;
    }
    initFonts();
    try {
      // These calls only record paths. Nothing is decoded until loadImage is first asked for the
      // key.
      putImage(contactKey, "/misc/contact.png");
      putImage(chatKey, "/misc/chat.png");
      putImage(addKey, "/misc/add.png");
      putImage(fileUpKey, "/misc/fup.png");
      putImage(folderKey, "/misc/folder.png");
      putImage(funKey, "/misc/fun.png");
      putImage(chatRoomKey, "/misc/chatroom.png");
      putImage(messageKey, "/misc/message.png");
      putImage(phoneKey, "/misc/phone.png");
      putImage(mobileKey, "/misc/mobile.png");
      putImage(smsKey, "/misc/sms.png");
      putImage(homeKey, "/misc/home.png");
      putImage(editKey, "/misc/edit.png");
      putImage(busyKey, "/misc/busy.png");
      putImage(awayKey, "/misc/away.png");
      putImage(toOpenKey, "/misc/toOpen.png");
      putImage(toCloseKey, "/misc/toClose.png");
      putImage(frameKey, "/misc/frame.png");
      putImage(tickKey, "/misc/tick.png");
      putImage(okButtonKey, "/misc/btnOK.png");
      putImage(cancelButtonKey, "/misc/btnCancel.png");
      putImage(recordButtonKey, "/misc/btnRec.png");
      putImage(playButtonKey, "/misc/btnPlay.png");
      putImage(stopButtonKey, "/misc/btnStop.png");
      putImage(checkedKey, "/misc/checked.png");
      putImage(uncheckedKey, "/misc/unchecked.png");
      putImage(smileysKey, "/misc/smileys.png");
      putImage(logoKey, "/logoBig.png");
      // The title image is registered only when the application property is non-empty. Otherwise
      // its key has no entry and loadImage returns emptyImage.
      String titleImage = MORANGE.instance.getAppProperty("AppTitleImage");
      if (!StringUtil.isEmpty(titleImage)) {
        putImage(titleImageKey, titleImage);
      }
      putImage(progressKey, "/misc/prog1.png");
      // The 28 entries are one per pixel of a 7-wide, 4-high image, read row by row with alpha
      // processing on.
      dropDownArrow = Image.createRGBImage(
          new int[] {0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
          0xFF000000, 0xFF000000, 0xFF000000,
          0x00FFFFFF, 0xFF000000, 0xFF000000,
          0xFF000000, 0xFF000000, 0xFF000000,
          0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
          0xFF000000, 0xFF000000, 0xFF000000,
          0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x00FFFFFF, 0xFF000000,
          0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
          7, 4, true);
      // The 45 entries fill a 5-wide, 9-high image row by row.
      patternImageB = Image.createRGBImage(
          new int[] {0xFF000000, 0x2E000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2E000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x3F000000,
          0xFF000000, 0x00FFFFFF, 0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2E000000, 0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x00FFFFFF,
          0xFF000000, 0x2E000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF},
          5, 9, true);
      // Three pixels make a 3×1 image.
      patternImageC = Image.createRGBImage(new int[] {0x66444444, 0x66444444, 0x66444444},
                                           3, 1, true);
      // Every step in this try shares one empty catch. An exception here leaves spinBackground,
      // spinFrames and anything after the failing step unset.
      spinBackground = MultiME.createImage("/misc/spinbg.png", "UiAssets");
      spinFrames = new Image[8];
      for (int i = 0; i < 2; i++) {
        spinFrames[i] = MultiME.createImage("/misc/spin" + (i + 1) + ".png",
                                            "UiAssets");
      }
      // Rotated copies span the full source size. Images that are not square come out with swapped
      // width and height.
      spinFrames[2] = Image.createImage(spinFrames[0], 0, 0,
                                        spinFrames[0].getWidth(),
                                        spinFrames[0].getHeight(),
                                        Sprite.TRANS_ROT90);
      spinFrames[3] = Image.createImage(spinFrames[1], 0, 0,
                                        spinFrames[1].getWidth(),
                                        spinFrames[1].getHeight(),
                                        Sprite.TRANS_ROT90);
      spinFrames[4] = Image.createImage(spinFrames[0], 0, 0,
                                        spinFrames[0].getWidth(),
                                        spinFrames[0].getHeight(),
                                        Sprite.TRANS_ROT180);
      spinFrames[5] = Image.createImage(spinFrames[1], 0, 0,
                                        spinFrames[1].getWidth(),
                                        spinFrames[1].getHeight(),
                                        Sprite.TRANS_ROT180);
      spinFrames[6] = Image.createImage(spinFrames[0], 0, 0,
                                        spinFrames[0].getWidth(),
                                        spinFrames[0].getHeight(),
                                        Sprite.TRANS_ROT270);
      spinFrames[7] = Image.createImage(spinFrames[1], 0, 0,
                                        spinFrames[1].getWidth(),
                                        spinFrames[1].getHeight(),
                                        Sprite.TRANS_ROT270);
    }
    catch (Exception e) {
    }
  }

  // ---- Image-manipulation helpers -------------------------------------------

  public static int[] getPixels(Image image) {
    // Returns the image row by row, using its width as the scan length. Pixel (x, y) is at index y
    // * width + x.
    int width = image.getWidth();
    int height = image.getHeight();
    int[] rgb = new int[width * height];
    image.getRGB(rgb, 0, width, 0, 0, width, height);
    return rgb;
  }

  public static Image toGrayscale(Image image) {
    int[] pixels = getPixels(image);
    int[] output = new int[pixels.length];
    for (int i = 0; i < pixels.length; i++) {
      // For alpha of 0x80 or more the masked value is negative, and the arithmetic shift keeps it
      // negative, for example -1 for 0xFF. The later shift and mask restore the correct top byte.
      int alpha = (pixels[i] & 0xFF000000) >> 24;
      int red = (pixels[i] & 0x00FF0000) >> 16;
      int green = (pixels[i] & 0x0000FF00) >> 8;
      int blue = pixels[i] & 0x000000FF;
      // The weights add up to 1024, so the shift by 10 keeps y in 0..255. Trace 0xFF102030: 16*306
      // + 32*601 + 48*117 = 29744, and 29744 >> 10 = 29, which gives 0xFF1D1D1D.
      int y = (red * 306 + green * 601 + blue * 117) >> 10;
      output[i] = ( (alpha << 24) & 0xFF000000) |
          ( (y << 16) & 0x00FF0000) |
          ( (y << 8) & 0x0000FF00) |
          (y & 0x000000FF);
    }
    // Alpha processing is on, so transparent pixels of the source stay transparent.
    return Image.createRGBImage(output, image.getWidth(), image.getHeight(),
                                true);
  }

  /**
   * Adds a fixed offset to each colour channel, clamped to 0..255, and keeps alpha as it is.
   */
  public static Image adjustColor(Image image, int rOffset, int gOffset,
                                  int bOffset) {
    int[] pixels = getPixels(image);
    int[] output = new int[pixels.length];
    for (int i = 0; i < pixels.length; i++) {
      int alpha = (pixels[i] & 0xFF000000) >> 24;
      int r = (pixels[i] & 0x00FF0000) >> 16;
      int g = (pixels[i] & 0x0000FF00) >> 8;
      int b = pixels[i] & 0x000000FF;
      // The parts are combined with + and the channels are clamped, so the terms never overlap. A
      // negative alpha of -1 shifted left by 24 gives exactly 0xFF000000. Trace grey 29 with
      // offsets (-50, 50, -50): r = 0, g = 79, b = 0, which gives 0xFF004F00.
      output[i] = (alpha << 24) + (Math.max(0, Math.min(255, r + rOffset)) << 16) +
          (Math.max(0, Math.min(255, g + gOffset)) << 8) +
          Math.max(0, Math.min(255, b + bOffset));
    }
    return Image.createRGBImage(output, image.getWidth(), image.getHeight(), true);
  }

  // ---- Resource loading and cached accessors --------------------------------

  public static void putImage(Object key, Object resource) {
    // Replaces any earlier entry for the key. The greyscale and tinted caches are not cleared, so
    // derived copies made earlier stay in use.
    imageByKey.put(key, resource);
  }

  public static Image loadImage(Object key) {
    Object resource = imageByKey.get(key);
    if (resource == null) {
      return emptyImage;
    }
    if (resource instanceof Image) {
      return (Image) resource;
    }
    if (resource instanceof String) {
      String path = (String) resource;
      Image image = null;
      try {
        image = MultiME.createImage(path, "UiAssets");
      }
      catch (Exception ex) {
        // A failed decode is not stored, so the path stays in the table and the next call tries
        // again.
        return emptyImage;
      }
      // The decoded image overwrites the path, so later calls return it without decoding.
      imageByKey.put(key, image);
      return image;
    }
    return emptyImage;
  }

  // Greyscale and tinted-grey variants are cached by key so each
  // resource is converted at most once.
  public static Image getGrayscaleImage(Object key) {
    // The key is the same identity object used in imageByKey, so each resource has at most one
    // greyscale copy.
    Object cached = grayscaleCache.get(key);
    if (cached instanceof Image) {
      return (Image) cached;
    }
    // If loading fails, the greyscale of emptyImage is cached for this key and returned from then
    // on.
    Image image = toGrayscale(loadImage(key));
    grayscaleCache.put(key, image);
    return image;
  }

  public static Image getTintedImage(Object key) {
    Object cached = tintedCache.get(key);
    if (cached instanceof Image) {
      return (Image) cached;
    }
    // Built from the cached greyscale copy, so the first call fills both caches. The fixed offsets
    // lower red and blue by 50 and raise green by 50.
    Image image = adjustColor(getGrayscaleImage(key), -50, 50, -50);
    tintedCache.put(key, image);
    return image;
  }

  // ---- Font setup -----------------------------------------------------------

  /** Builds the standard font set for the current size index and measures the
   *  vertical offset of the glyphs within the font height. */
  public static void initFonts() {
    // fontSizeIndex must lie in 0..2 or the lookup throws. The large size is the next step up,
    // capped at the last entry: index 0 gives SMALL and MEDIUM, while index 2 gives LARGE for both.
    int normalSize = fontSizes[fontSizeIndex];
    int largeSize = fontSizes[Math.min(fontSizeIndex + 1, fontSizes.length - 1)];
    baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, normalSize);
    boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, normalSize);
    largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, largeSize);
    largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, largeSize);
    // All four font fields and fontHeight are set before the measurement, which reads baseFont.
    fontHeight = baseFont.getHeight();

    // The baseline offset is measured by drawing sample glyphs into an
    // off-screen image and finding which rows contain dark pixels.
    try {
      // The sample mixes a capital with descending letters, so both the top and the bottom of the
      // glyph box get ink.
      String sample = "Aghfyj";
      int sampleWidth = baseFont.stringWidth(sample);
      int sampleHeight = baseFont.getHeight();
      Image sampleImage = Image.createImage(sampleWidth, sampleHeight);
      Graphics gfx = sampleImage.getGraphics();
      // Fills the image with white so that only glyph pixels can match the dark colour.
      gfx.setColor(0xFFFFFF);
      gfx.fillRect(0, 0, sampleWidth, sampleHeight);
      gfx.setFont(baseFont);
      gfx.setColor(0);
      // Asks for the colour the device actually shows for black, so the comparison below matches
      // the pixels it draws.
      int darkColor = gfx.getDisplayColor(0);
      // Anchor 0 places the string's top-left corner at the origin, the same as TOP | LEFT.
      gfx.drawString(sample, 0, 0, 0);
      int[] rgb = new int[sampleWidth * sampleHeight];
      sampleImage.getRGB(rgb, 0, sampleWidth, 0, 0, sampleWidth, sampleHeight);
      int topGap = 0;
      int bottomGap = 0;
      for (int i = 0; i < sampleHeight; i++) {
        boolean rowEmpty = true;
        for (int j = 0; j < sampleWidth; j++) {
          // Alpha is masked off so that only the RGB part is compared with the display colour.
          int pixel = rgb[i * sampleWidth + j] & 0x00FFFFFF;
          if (pixel == darkColor) {
            rowEmpty = false;
            break;
          }
        }
        if (rowEmpty) {
          // Each row with no ink counts toward the top gap if it lies in the upper half and toward
          // the bottom gap otherwise. Blank rows inside the glyph band count too.
          if (i < (sampleHeight / 2)) {
            topGap++;
          }
          else {
            bottomGap++;
          }
        }
      }
      // Integer division truncates toward zero. Trace: top 2, bottom 4 gives (4 - 2) / 2 = 1,
      // raised to 2. Top 4, bottom 1 gives -3 / 2 = -1, which is left as it is.
      baselineOffset = (bottomGap - topGap) / 2;
      if (baselineOffset >= 0) {
        baselineOffset++;
      }
    }
    catch (Exception ex) {
      // If measuring throws, half the distance between the font height and its baseline position
      // is used instead.
      baselineOffset = Math.abs(fontHeight - baseFont.getBaselinePosition()) / 2;
    }
  }

  // ---- Static state reset -----------------------------------------------------

  /** Repeats the static initialisation. */
  public static void staticClinitSuperClone() {
    // Starts over with new keys and empty caches, so any image registered from outside under the
    // old keys is dropped.
    MultiME.classLoaded("UiAssets");
    messageKey = new Object();
    contactKey = new Object();
    chatKey = new Object();
    addKey = new Object();
    okButtonKey = new Object();
    cancelButtonKey = new Object();
    uncheckedKey = new Object();
    checkedKey = new Object();
    smileysKey = new Object();
    fileUpKey = new Object();
    folderKey = new Object();
    funKey = new Object();
    chatRoomKey = new Object();
    editKey = new Object();
    busyKey = new Object();
    awayKey = new Object();
    phoneKey = new Object();
    mobileKey = new Object();
    smsKey = new Object();
    homeKey = new Object();
    toOpenKey = new Object();
    toCloseKey = new Object();
    frameKey = new Object();
    tickKey = new Object();
    recordButtonKey = new Object();
    playButtonKey = new Object();
    stopButtonKey = new Object();
    progressKey = new Object();
    logoKey = new Object();
    titleImageKey = new Object();
    // fontSizes has to exist before initFonts runs below, which indexes it.
    fontSizes = new int[] {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    // The three tables are recreated before any putImage, because cleaning leaves them null.
    imageByKey = new Hashtable();
    grayscaleCache = new Hashtable();
    tintedCache = new Hashtable();
    // The placeholders and emptyImage are created before fonts and images, so they do not depend
    // on loading succeeding.
    placeholder16 = Image.createImage(16, 16);
    placeholder10 = Image.createImage(10, 10);
    emptyImage = Image.createImage(1, 1);
    try {
      fontSizeIndex = Integer.parseInt(
          Config.getValue("FONT_SIZE_IDX", "0"));
    }
    catch (Exception ex) {
      fontSizeIndex = 0;
    }
    // Config is read again, so a changed size setting takes effect here.
    initFonts();
    try {
      putImage(contactKey, "/misc/contact.png");
      putImage(chatKey, "/misc/chat.png");
      putImage(addKey, "/misc/add.png");
      putImage(fileUpKey, "/misc/fup.png");
      putImage(folderKey, "/misc/folder.png");
      putImage(funKey, "/misc/fun.png");
      putImage(chatRoomKey, "/misc/chatroom.png");
      putImage(messageKey, "/misc/message.png");
      putImage(phoneKey, "/misc/phone.png");
      putImage(mobileKey, "/misc/mobile.png");
      putImage(smsKey, "/misc/sms.png");
      putImage(homeKey, "/misc/home.png");
      putImage(editKey, "/misc/edit.png");
      putImage(busyKey, "/misc/busy.png");
      putImage(awayKey, "/misc/away.png");
      putImage(toOpenKey, "/misc/toOpen.png");
      putImage(toCloseKey, "/misc/toClose.png");
      putImage(frameKey, "/misc/frame.png");
      putImage(tickKey, "/misc/tick.png");
      putImage(okButtonKey, "/misc/btnOK.png");
      putImage(cancelButtonKey, "/misc/btnCancel.png");
      putImage(recordButtonKey, "/misc/btnRec.png");
      putImage(playButtonKey, "/misc/btnPlay.png");
      putImage(stopButtonKey, "/misc/btnStop.png");
      putImage(checkedKey, "/misc/checked.png");
      putImage(uncheckedKey, "/misc/unchecked.png");
      putImage(smileysKey, "/misc/smileys.png");
      putImage(logoKey, "/logoBig.png");
      String titleImage = MORANGE.instance.getAppProperty("AppTitleImage");
      if (!StringUtil.isEmpty(titleImage)) {
        putImage(titleImageKey, titleImage);
      }
      putImage(progressKey, "/misc/prog1.png");
      dropDownArrow = Image.createRGBImage(
          new int[] {0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
          0xFF000000, 0xFF000000, 0xFF000000,
          0x00FFFFFF, 0xFF000000, 0xFF000000,
          0xFF000000, 0xFF000000, 0xFF000000,
          0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
          0xFF000000, 0xFF000000, 0xFF000000,
          0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x00FFFFFF, 0xFF000000,
          0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
          7, 4, true);
      patternImageB = Image.createRGBImage(
          new int[] {0xFF000000, 0x2E000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2E000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF, 0x3F000000,
          0xFF000000, 0x00FFFFFF, 0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2E000000, 0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x2E000000,
          0xFF000000, 0x2A000000, 0x00FFFFFF, 0x00FFFFFF,
          0xFF000000, 0x2E000000, 0x00FFFFFF, 0x00FFFFFF,
          0x00FFFFFF},
          5, 9, true);
      patternImageC = Image.createRGBImage(new int[] {0x66444444, 0x66444444, 0x66444444},
                                           3, 1, true);
      spinBackground = MultiME.createImage("/misc/spinbg.png", "UiAssets");
      spinFrames = new Image[8];
      for (int i = 0; i < 2; i++) {
        spinFrames[i] = MultiME.createImage("/misc/spin" + (i + 1) + ".png",
                                            "UiAssets");
      }
      spinFrames[2] = Image.createImage(spinFrames[0], 0, 0,
                                        spinFrames[0].getWidth(),
                                        spinFrames[0].getHeight(),
                                        Sprite.TRANS_ROT90);
      spinFrames[3] = Image.createImage(spinFrames[1], 0, 0,
                                        spinFrames[1].getWidth(),
                                        spinFrames[1].getHeight(),
                                        Sprite.TRANS_ROT90);
      spinFrames[4] = Image.createImage(spinFrames[0], 0, 0,
                                        spinFrames[0].getWidth(),
                                        spinFrames[0].getHeight(),
                                        Sprite.TRANS_ROT180);
      spinFrames[5] = Image.createImage(spinFrames[1], 0, 0,
                                        spinFrames[1].getWidth(),
                                        spinFrames[1].getHeight(),
                                        Sprite.TRANS_ROT180);
      spinFrames[6] = Image.createImage(spinFrames[0], 0, 0,
                                        spinFrames[0].getWidth(),
                                        spinFrames[0].getHeight(),
                                        Sprite.TRANS_ROT270);
      spinFrames[7] = Image.createImage(spinFrames[1], 0, 0,
                                        spinFrames[1].getWidth(),
                                        spinFrames[1].getHeight(),
                                        Sprite.TRANS_ROT270);
    }
    catch (Exception e) {
    }
  }

  /** Releases the images, fonts and caches held in static fields. */
  public static void staticSuperCleaningRoutine() {
    // After this runs, loadImage, putImage and the cache accessors dereference null tables until
    // staticClinitSuperClone is called.
    emptyImage = null;
    placeholder16 = null;
    placeholder10 = null;
    dropDownArrow = null;
    patternImageB = null;
    patternImageC = null;
    spinFrames = null;
    spinBackground = null;
    // Only the in-memory index is reset. The stored setting is read again when reinitializing.
    fontSizeIndex = 0;
    baseFont = null;
    boldFont = null;
    largeBoldFont = null;
    largeFont = null;
    fontHeight = 0;
    baselineOffset = 0;
    imageByKey = null;
    grayscaleCache = null;
    tintedCache = null;
  }
}
