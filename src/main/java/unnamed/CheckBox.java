package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Checkbox item: a box image followed by a label held in a TextBlock. The two images are
 * static and shared by every instance.
 */
public final class CheckBox extends BaseItem implements Labelled {
  private static Image checkedImage;
  private static Image uncheckedImage;
  private TextBlock textItem;
  private String value;
  public boolean checked;

  static {
    MultiME.classLoaded("el");
    checkedImage = UiAssets.loadImage(UiAssets.checkedKey);
    uncheckedImage = UiAssets.loadImage(UiAssets.uncheckedKey);
  }

  /**
   * The public constructors pass -1 for both label colours.
   */
  private CheckBox(BaseForm formObj, String str, int alignmentType, boolean flag, int textColor, int bgColor) {
    super(formObj, alignmentType);
    textItem = new TextBlock(formObj, str, alignmentType, textColor, bgColor);
    textItem.setStyle("T");
    checked = flag;
  }

  public CheckBox(BaseForm formObj, String str, boolean flag) {
    this(formObj, str, 3, flag, -1, -1);
  }

  private void setTextColor(int color) {
    textItem.foregroundColor = color;
  }

  private void setBgColor(int color) {
    textItem.bgColor = color;
  }

  private void setText(String str) {
    textItem.setText(str);
  }

  private String getText() {
    return textItem.text;
  }

  /**
   * Only the checked image is measured, here and in layout and contains, whichever state is drawn.
   */
  public final int getContentHeight() {
    return Math.max(checkedImage.getHeight(), textItem.height);
  }

  public final void layout(Font font, short s, int i, short s2, int j, short s3, int[] ai) {
    x = s;
    ai[0] = s;
    y = i;
    ai[1] = i;
    ai[2] = i;
    // room taken by the box image and its spacing before the label text
    int k = 4 + checkedImage.getWidth() + 2 + 2;
    // If the box would pass the right edge s3, it wraps to (s2, j).
    if (x + 4 + checkedImage.getWidth() > s3) {
      x = s2;
      y = j;
    }
    TextBlock cmd = (TextBlock) textItem;
    cmd.flags = flags | 0x200;
    // The label starts k past the box, on the box's row. For example, a 12-pixel-wide box gives
    // k = 4 + 12 + 2 + 2 = 20.
    textItem.layout(font, (short) (x + k), y, s2, j, s3, ai);
    // Take the label's y so the box sits on the label's row, even after the label wraps.
    y = textItem.y;
    Vector vector;
    if ((vector = textItem.lines) != null && !vector.isEmpty()) {
      TextCell textcell = (TextCell) vector.firstElement();
      // Flags 8 and 4 realign the box to the label's first cell. With 4, the box goes k before
      // that cell, keeping the label's gap.
      if ((flags & 8) != 0) {
        x = (short) (textcell.indent + textcell.top);
      } else if ((flags & 4) != 0) {
        x = (short) (textcell.indent - k);
      }
    }
    // This can be negative. A 12-pixel box with a 16-pixel font gives 2 + 12 - 16 = -2.
    ai[2] += 2 + checkedImage.getHeight() - font.getHeight();
  }

  public final int getWidth() {
    return textItem.getWidth();
  }

  public final boolean isSelectable() {
    return true;
  }

  public final boolean contains(int i, int j) {
    // A hit on the box's rectangle at (x, y) counts even outside the label.
    if (DataIO.inRect(i, j, x, y, checkedImage.getWidth(), checkedImage.getHeight())) {
      return true;
    }
    return textItem.contains(i, j);
  }

  /**
   * The box is drawn 4 px right and l down. The label gets the unshifted i and j back.
   */
  public final void paint(Graphics canvas, int i, int j, int k, int l, boolean flag) {
    i += 4;
    j += l;
    Image image = !checked ? uncheckedImage : checkedImage;
    canvas.drawImage(image, i + x, j, 0);
    if (flag) {
      canvas.setColor(ThemeColors.focusBrandColor);
      // The focus frame sits one pixel outside the image on every side.
      canvas.drawRect(i + x - 1, j - 1, image.getWidth() + 1, image.getHeight() + 1);
    }
    textItem.paint(canvas, i - 4, j - l, k, l, flag);
  }

  public final void activate() {
    checked = !checked;
    form.onFieldChanged(this);
    form.repaint();
  }

  public final String getAttribute(String attribName) {
    if (StringUtil.equalsIgnoreCase("text", attribName, true)) {
      return getText();
    } else {
      return super.getAttribute(attribName);
    }
  }

  public final void setAttribute(String attribName, String attribValue) {
    if (StringUtil.equalsIgnoreCase("text", attribName, true)) {
      setText(attribValue);
    } else if (StringUtil.equalsIgnoreCase("bgColor", attribName, true)) {
      setBgColor(StringUtil.parseInt(attribValue, 16, textItem.bgColor));
    } else if (StringUtil.equalsIgnoreCase("txtColor", attribName, true)) {
      setTextColor(StringUtil.parseInt(attribValue, 16, textItem.foregroundColor));
    } else if (StringUtil.equalsIgnoreCase("value", attribName, true)) {
      value = attribValue;
    } else {
      super.setAttribute(attribName, attribValue);
    }
  }

  public final int getIntAttribute(String attribName) {
    if (StringUtil.equalsIgnoreCase("isChecked", attribName, true)) {
      if (checked) {
        return 1;
      } else {
        return 0;
      }
    } else {
      return super.getIntAttribute(attribName);
    }
  }

  public final void setIntAttribute(String attribName, int attribValue) {
    if (StringUtil.equalsIgnoreCase("isChecked", attribName, true)) {
      // Only 1 checks the box; any other value clears it.
      checked = attribValue == 1;
    } else {
      super.setIntAttribute(attribName, attribValue);
    }
  }

  /**
   * An unchecked box yields "". A checked box yields its value, or "on" when none was set.
   */
  public final String getValue() {
    if (checked) {
      return StringUtil.defaultIfNull(value, "on");
    } else {
      return "";
    }
  }

  /**
   * An unchecked box writes nothing.
   */
  public final void save(OutputStream outputstream) throws IOException {
    if (checked) {
      super.save(outputstream);
    }
  }

  public CheckBox(BaseForm formObj, InputStream bytearrayinputstream) throws IOException {
    // Starts with null text, alignment 0 and unchecked, until loaded fields override these.
    this(formObj, null, 0, false, -1, -1);
    super.setFlags(loadFlags);
    DataIO.readInto(bytearrayinputstream, this);
  }

  public final void readField(byte byte0, byte abyte0[]) throws IOException {
    switch (byte0) {
      case 84: // 'T'
        setBgColor(DataIO.readInt(abyte0));
        break;

      case 85: // 'U'
        setTextColor(DataIO.readInt(abyte0));
        break;

      case 1: // '\001'
        setTextColor(DataIO.readInt(abyte0));
        break;

      case 2: // '\002'
        setText(StringUtil.fromBytes(abyte0));
        break;

      case 3: // '\003'
        // Null data leaves the box unchecked.
        checked = abyte0 != null && abyte0[0] == 1;
        break;

      case 4: // '\004'
        value = StringUtil.fromBytes(abyte0);
        break;

      default:
        super.readField(byte0, abyte0);
        break;
    }
  }

  // repeats the static initialisation
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("el");
    checkedImage = UiAssets.loadImage(UiAssets.checkedKey);
    uncheckedImage = UiAssets.loadImage(UiAssets.uncheckedKey);
  }

  /**
   * The images stay null until staticClinitSuperClone runs again, so layout and paint need that
   * first.
   */
  public static void staticSuperCleaningRoutine() {
    checkedImage = null;
    uncheckedImage = null;
  }
}
