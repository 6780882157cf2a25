/*
 * Form item that draws a check box image beside a label kept in a TextBlock. layout() places the
 * box, lays out the label just past it, then moves the box to the label's first text cell
 * according to this item's flags. paint() draws the box and a focus frame, then hands the label to
 * the TextBlock, and activate() toggles the state and tells the form. State enters through string
 * and int attributes or, with the stream constructor, through readField; getValue() and save()
 * report the item only while it is checked.
 */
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
  /**
   * Value reported while checked; when null, getValue() reports "on".
   */
  private String value;
  public boolean checked;

  static {
    MultiME.classLoaded("CheckBox");
    checkedImage = UiAssets.loadImage(UiAssets.checkedKey);
    uncheckedImage = UiAssets.loadImage(UiAssets.uncheckedKey);
  }

  private CheckBox(BaseForm form, String text, int flags, boolean checked, int textColor, int bgColor) {
    super(form, flags);
    textItem = new TextBlock(form, text, flags, textColor, bgColor);
    textItem.setStyle("T");
    this.checked = checked;
  }

  public CheckBox(BaseForm form, String text, boolean checked) {
    this(form, text, 3, checked, -1, -1);
  }

  private void setTextColor(int color) {
    textItem.foregroundColor = color;
  }

  private void setBgColor(int color) {
    textItem.bgColor = color;
  }

  private void setText(String text) {
    textItem.setText(text);
  }

  private String getText() {
    return textItem.text;
  }

  /**
   * Uses the checked image's height for the box and takes whichever is taller, box or label.
   */
  public final int getContentHeight() {
    return Math.max(checkedImage.getHeight(), textItem.height);
  }

  /**
   * Sets coords[0] and coords[1] to the given corner and starts coords[2] at top; the label's
   * layout gets the same array before coords[2] is adjusted at the end.
   */
  public final void layout(Font font, short left, int top, short rowStartX, int nextRowY, short maxWidth, int[] coords) {
    x = left;
    coords[0] = left;
    y = top;
    coords[1] = top;
    coords[2] = top;
    // room taken by the box image and its spacing before the label text
    int labelOffset = 4 + checkedImage.getWidth() + 2 + 2;
    // If the box would pass the right edge maxWidth, it wraps to (rowStartX, nextRowY).
    if (x + 4 + checkedImage.getWidth() > maxWidth) {
      x = rowStartX;
      y = nextRowY;
    }
    // The label is laid out with this item's flags plus bit 0x200.
    textItem.flags = flags | 0x200;
    // The label starts labelOffset past the box, on the box's row. For example, a 12-pixel-wide box
    // gives labelOffset = 4 + 12 + 2 + 2 = 20.
    textItem.layout(font, (short) (x + labelOffset), y, rowStartX, nextRowY, maxWidth, coords);
    // The box follows the label's row, so when the label wraps the box moves down with it.
    y = textItem.y;
    Vector vector;
    if ((vector = textItem.lines) != null && !vector.isEmpty()) {
      TextCell textcell = (TextCell) vector.firstElement();
      // Flags 8 and 4 realign the box to the label's first cell. With 4, the box goes labelOffset
      // before that cell, keeping the label's gap.
      if ((flags & 8) != 0) {
        // With flag 8 the box sits just after the end of the label's first cell.
        x = (short) (textcell.x + textcell.pixelWidth);
      } else if ((flags & 4) != 0) {
        x = (short) (textcell.x - labelOffset);
      }
    }
    // With a 12-pixel-high box and a 14-pixel font, coords[2] grows by 2 + 12 - 14 = 0.
    coords[2] += 2 + checkedImage.getHeight() - font.getHeight();
  }

  public final int getWidth() {
    return textItem.getWidth();
  }

  public final boolean isSelectable() {
    return true;
  }

  public final boolean contains(int px, int py) {
    // Tests the box rectangle at the item's x and y first, then the label's own area.
    if (DataIO.inRect(px, py, x, y, checkedImage.getWidth(), checkedImage.getHeight())) {
      return true;
    }
    return textItem.contains(px, py);
  }

  /**
   * The box is drawn 4 px right and itemY down. The label gets the unshifted originX and originY
   * back.
   */
  public final void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused) {
    originX += 4;
    originY += itemY;
    Image image = !checked ? uncheckedImage : checkedImage;
    g.drawImage(image, originX + x, originY, 0);
    if (focused) {
      g.setColor(ThemeColors.focusBrandColor);
      // The focus frame lies one pixel outside the box image on every side.
      g.drawRect(originX + x - 1, originY - 1, image.getWidth() + 1, image.getHeight() + 1);
    }
    textItem.paint(g, originX - 4, originY - itemY, areaWidth, itemY, focused);
  }

  public final void activate() {
    // The form is told of the change before it repaints.
    checked = !checked;
    form.onFieldChanged(this);
    form.repaint();
  }

  public final String getAttribute(String key) {
    if (StringUtil.equalsIgnoreCase("text", key, true)) {
      return getText();
    } else {
      return super.getAttribute(key);
    }
  }

  public final void setAttribute(String key, String value) {
    if (StringUtil.equalsIgnoreCase("text", key, true)) {
      setText(value);
    } else if (StringUtil.equalsIgnoreCase("bgColor", key, true)) {
      // The text is read as hex with the current colour as fallback, so "FF0000" gives 0xFF0000.
      setBgColor(StringUtil.parseInt(value, 16, textItem.bgColor));
    } else if (StringUtil.equalsIgnoreCase("txtColor", key, true)) {
      setTextColor(StringUtil.parseInt(value, 16, textItem.foregroundColor));
    } else if (StringUtil.equalsIgnoreCase("value", key, true)) {
      // Stored only; getValue() returns it while the box is checked.
      this.value = value;
    } else {
      super.setAttribute(key, value);
    }
  }

  public final int getIntAttribute(String key) {
    if (StringUtil.equalsIgnoreCase("isChecked", key, true)) {
      if (checked) {
        return 1;
      } else {
        return 0;
      }
    } else {
      return super.getIntAttribute(key);
    }
  }

  public final void setIntAttribute(String key, int value) {
    if (StringUtil.equalsIgnoreCase("isChecked", key, true)) {
      // Only exactly 1 checks the box; any other value, 2 included, unchecks it.
      checked = value == 1;
    } else {
      super.setIntAttribute(key, value);
    }
  }

  public final String getValue() {
    if (checked) {
      return StringUtil.defaultIfNull(value, "on");
    } else {
      // An unchecked box reports an empty string, not null.
      return "";
    }
  }

  public final void save(OutputStream out) throws IOException {
    // Unchecked boxes write nothing, so only checked ones add data to the output.
    if (checked) {
      super.save(out);
    }
  }

  public CheckBox(BaseForm form, InputStream in) throws IOException {
    // Starts from an empty, unchecked box, applies loadFlags, then has DataIO.readInto read fields
    // from the stream into this item.
    this(form, null, 0, false, -1, -1);
    super.setFlags(loadFlags);
    DataIO.readInto(in, this);
  }

  public final void readField(byte fieldId, byte[] data) throws IOException {
    switch (fieldId) {
      case 84: // 'T'
        setBgColor(DataIO.readInt(data));
        break;

      // Field 'U' and field 1 both set the text colour.
      case 85: // 'U'
        setTextColor(DataIO.readInt(data));
        break;

      case 1: // '\001'
        setTextColor(DataIO.readInt(data));
        break;

      case 2: // '\002'
        setText(StringUtil.fromBytes(data));
        break;

      case 3: // '\003'
        // Checked only when the first byte is 1; null data leaves the box unchecked.
        checked = data != null && data[0] == 1;
        break;

      case 4: // '\004'
        value = StringUtil.fromBytes(data);
        break;

      default:
        super.readField(fieldId, data);
        break;
    }
  }

  // repeats the static initialisation
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("CheckBox");
    checkedImage = UiAssets.loadImage(UiAssets.checkedKey);
    uncheckedImage = UiAssets.loadImage(UiAssets.uncheckedKey);
  }

  /**
   * Drops both images; staticClinitSuperClone() loads them again.
   */
  public static void staticSuperCleaningRoutine() {
    checkedImage = null;
    uncheckedImage = null;
  }
}
