/*
 * Keeps the raw value trimmed to maxLength, while the TextBlock holds the shown form, masked with
 * asterisks for password constraints. layout sizes the item from the view's line count, the label
 * and fixed margins. paint draws the label and a box whose colours depend on focus, read-only
 * state and stored overrides. The edit box's result returns through deliver, which sets the text,
 * refreshes the form and reports the change. Items can also be built from a field stream, where
 * each field id sets one property.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/**
 * Text input item that draws its value in a box, with an optional label above or beside it.
 * Editing happens in a full-screen EditTextBox, and the result comes back through deliver.
 */
public final class TextItem extends BaseItem implements TextListener, Labelled
{
  /**
   * Never null, because setLabel turns null into an empty string.
   */
  private String label;
  /**
   * Heading for the edit box; it falls back to the label when no title is given.
   */
  private String title;
  /**
   * Raw value of at most maxLength characters; textView holds the shown form.
   */
  private String text;
  private int constraints;
  private TextBlock textView;
  private int maxLength;
  private int labelWidth;
  /**
   * Height from the last layout; setText resets it to 0 until the next one.
   */
  private int rowHeight;
  private boolean inlineLabel;
  private int lineCount;
  private int labelColor = -1;
  private int textColor = -1;

  /**
   * Only its FOCUSED bit is read, by isEditable; it is set from stream field 13.
   */
  private int stateFlags = 0;

  private static final byte FOCUSED = 1;

  static
  {
    MultiME.classLoaded("TextItem");
  }

  /**
   * The order matters. setLabel runs before setTitle so a null title can fall back to the label,
   * labelWidth is set before setInlineLabel reads it, and setMaxLength comes before setText so the
   * limit applies.
   */
  public TextItem(BaseForm owner, String label, String title, String text, int lineCount, int maxLength,
      int constraints, boolean inlineLabel, int labelWidth)
  {
    super(owner, 3);

    // The text view must exist before setText below, because setText writes the shown text into
    // it.
    textView = new TextBlock(owner, text, this.textStyle);

    setLabel(label);
    setTitle(title);
    setMaxLength(maxLength);
    this.constraints = constraints;
    this.labelWidth = labelWidth;
    setInlineLabel(inlineLabel);
    setText(text);
    this.lineCount = lineCount;
  }

  public TextItem(BaseForm owner, String label, String title, String text, int maxLength,
      int constraints, boolean inlineLabel, int labelWidth)
  {
    this(owner, label, title, text, 1, maxLength, constraints, inlineLabel, labelWidth);
  }

  private void setMaxLength(int maxLength)
  {
    // Zero or negative means the default of 4096; a value of 100 stays 100.
    this.maxLength = maxLength <= 0 ? 4096 : maxLength;
  }

  private void setLabel(String label)
  {
    this.label = StringUtil.nullToEmpty(label);
  }
  
  private void setTitle(String title)
  {
    this.title = title == null ? this.label : title;
  }

  /**
   * Needs labelWidth set first. Example: on a 240 px wide screen a label width of 79 can sit
   * inline, but 80 cannot.
   */
  private void setInlineLabel(boolean inline)
  {
    // The label goes beside the field only on non-touch devices and when it is narrow enough
    inlineLabel = inline && !alternateLayout && labelWidth < CanvasScreen.screenWidth / 3;
  }
  
  private boolean isEditable()
  {
    return (this.stateFlags & FOCUSED) != 0;
  }

  private boolean isReady()
  {
    // Decides whether EditTextBox shows its extra commands. It is true when the FOCUSED flag is
    // set or the owning form is active.
    return isEditable() ||
      this.form != null && this.form.isActive();
  }

  public final void setText(String newText)
  {
    newText = StringUtil.nullToEmpty(newText);

    // Example: with maxLength 5, "abcdefg" is kept as "abcde".
    this.text = newText.length() > this.maxLength ? newText.substring(0, this.maxLength) : newText;
    // Password fields show only asterisks
    this.textView.setText((constraints & TextField.PASSWORD) != 0 ? StringUtil.repeat('*', this.text.length()) : this.text);
    this.rowHeight = this.width = 0;
  }

  public final String getText()
  {
    return StringUtil.nullToEmpty(this.text);
  }

  public final String getValue()
  {
    return getText();
  }

  public final void layout(Font font, short x, int y, short rowStartX, int nextRowY,
      short maxWidth, int[] coords)
  {
    this.x = x;
    coords[0] = this.x;
    this.y = y;
    coords[1] = y;
    coords[2] = y;

    int marginX = 10;
    int marginY = 3;
    int minPinWidth = 8;
    // Local width of the inline label, the larger of labelWidth and the measured text; it is 0
    // when the label sits above the box.
    int labelWidth = this.inlineLabel ? measureLabel(font) : 0;
    int inset = marginX + labelWidth;

    this.textView.textStyle = this.textStyle;
    // The text view starts after the margin and the inline label, and gives up minPinWidth at the
    // right. Example: maxWidth 200 with a 40 px label leaves 200 - 50 - 8 = 142.
    this.textView.layout(font, (short) (x + inset), 0, (short) (rowStartX + inset),
        nextRowY, (short) (maxWidth - inset - minPinWidth), coords);

    int labelHeight = this.inlineLabel || StringUtil.isEmpty(this.label) ? 0 : UiAssets.fontHeight;

    // Example: with a font height of 16, one line and a label above, the height is 6 + 16 + 16 =
    // 38.
    this.rowHeight = 2 * marginY + calcContentHeight() + labelHeight;
    this.width = maxWidth;
    // Both next-row positions point below this item, and the next row starts back at rowStartX.
    coords[1] = coords[2] = this.y + this.rowHeight;
    coords[0] = rowStartX;
  }

  public final int getCursorPosition()
  {
    return this.textView.getCursorPosition();
  }

  private int calcContentHeight()
  {
    Vector lines = this.textView.lines;
    // At least lineCount rows are shown even for shorter text. With no text view lines yet, one font
    // line is reserved.
    int lineCount = lines == null ? 0 : Math.max(this.lineCount, lines.size());
    int nonEmptyHeight = lineCount * UiAssets.fontHeight;
    
    return lineCount == 0 ? UiAssets.fontHeight : nonEmptyHeight;
  }

  public final int getContentHeight()
  {
    return this.rowHeight;
  }

  public final int getWidth()
  {
    return this.width;
  }

  private boolean isReadOnly()
  {
    return (this.constraints & TextField.UNEDITABLE) != 0;
  }
  
  public final boolean isSelectable()
  {
    return !isReadOnly();
  }

  private int measureLabel(Font font)
  {
    String labelText = StringUtil.nullToEmpty(this.label);

    return Math.max(this.labelWidth, font.stringWidth(labelText));
  }

  public final String getAttribute(String key)
  {
    return StringUtil.equalsIgnoreCase("value", key, true) ? getValue()  : super.getAttribute(key);
  }

  public final void setAttribute(String key, String value)
  {
    if (StringUtil.equalsIgnoreCase("value", key, true))
    {
      setText(value);
    }
    else
    {
      super.setAttribute(key, value);
    }
  }

  public final void paint(Graphics g, int originX, int originY, int areaWidth, int itemY, boolean focused)
  {
    int left = originX + this.x;
    int width = this.width;

    // The box sits 4 px in from the item's left edge, 3 px down, and is 8 px narrower than the
    // item. An inline label moves it right by the label width plus 2, and a label above pushes it
    // down one font height.
    int hMargin = 4;
    int vMargin = 3;
    int x2 = left + hMargin;
    int y2 = originY + itemY + vMargin;
    int width2 = width - 8;
    int boxHeight = calcContentHeight();
    int fontHeight = g.getFont().getHeight();

    if (!StringUtil.isEmpty(this.label))
    {
      // A set labelColor is used for the label; otherwise the theme's input background colour is
      // used.
      int bgColor = this.labelColor < 0 ? ThemeColors.inputBgColor : this.labelColor;
      int labelWidth = measureLabel(g.getFont());

      if (this.inlineLabel)
      {
        g.setColor(bgColor);
        g.drawString(this.label, x2, y2 + UiAssets.baselineOffset, 0);

        width2 -= labelWidth + 2;
        x2 += labelWidth + 2;
      }
      else
      {
        TextCell.paintCell(g, this.label, 0, this.label.length(), labelWidth, x2, y2, bgColor,
            -1, -1, -1, this.textStyle);

        y2 += fontHeight; 
      }
    }

    if (focused)
    {
      // The last colour falls back to the inner border colour when the focused background is
      // negative.
      DataIO.drawBox(
          g, 
          x2, 
          y2, 
          width2, 
          boxHeight, 
          ThemeColors.inputBgFocusedColor,
          ThemeColors.inputBorderFocusedColor, 
          ThemeColors.inputBorderInnerFocusedColor,
          ThemeColors.inputBgFocusedColor < 0 ? ThemeColors.inputBorderInnerFocusedColor : ThemeColors.inputBgFocusedColor);
    }
    else
    {
      // A non-negative textColor wins. Otherwise read-only fields use the read-only colour and the
      // rest use white.
      int inputBgColor = this.textColor < 0 ? (isReadOnly() ? ThemeColors.inputBgReadOnlyColor : 0xFFFFFF) : this.textColor;

      DataIO.drawBox(g, x2, y2, width2, boxHeight, inputBgColor,
          0xCCCCCC, ThemeColors.inputBorderInnerColor, 0xFFFFFF);
    }

    // The view was laid out at y 0, so y2, below any label, is where its text lands.
    this.textView.paint(g, originX, y2, areaWidth, 0, focused);
  }

  public final void activate()
  {
    // The edit box starts from the raw text, not the masked form shown in the field.
    EditTextBox eb = new EditTextBox(this.title, this.text, this.maxLength, this.constraints);
    
    // The result returns to deliver on this item.
    eb.setExtraCommandsVisible(isReady()).setResultCallback(this);
  }

  public final void deliver(String newVal, Object deserialized)
  {
    // The text is set before the form redraws and before onFieldChanged, so both see the new
    // value.
    setText(newVal);
    this.form.refreshView();
    this.form.onFieldChanged(this);
  }

  public TextItem(BaseForm owner, InputStream in) throws IOException
  {
    // Starts from empty defaults, where a limit of 0 becomes 4096, and the stream fields then
    // override them.
    this(owner, null, null, null, 0, 0, false, 0);

    super.setFlags(loadFlags);

    DataIO.readInto(in, this);
  }

  public final void readField(byte fieldId, byte[] data) throws IOException
  {
    switch(fieldId)
    {
    case 1:
      setName(StringUtil.fromBytes(data));
      break;

    case 2:
      setText(StringUtil.fromBytes(data));
      break;

    case 3:
      setLabel(StringUtil.fromBytes(data));
      break;

    case 4:
      setTitle(StringUtil.fromBytes(data));
      break;

    case 5:
      setMaxLength(DataIO.readInt(data));
      break;

    case 6:
      this.constraints = DataIO.readInt(data);
      // Text read before the constraints is shown again with them (masked for a password).
      setText(this.text);
      break;

    case 7:
      this.labelWidth = DataIO.readSigned(data);
      break;

    case 8:
      // Inline only when the first byte is 1. It still has to pass the touch and width checks in
      // setInlineLabel, which use the labelWidth read so far.
      setInlineLabel(data != null && data.length > 0 && data[0] == 1);
      break;
      
    case 9:
      // The first byte gives the minimum line count; missing data gives 0.
      this.lineCount = data != null && data.length > 0 ? (int) data[0] : 0;
      break;
      
    case 10:
      this.labelColor = DataIO.readInt(data);
      break;
      
    case 11:
      this.textColor = DataIO.readInt(data);
      break;
      
    case 12:
      this.textView.sizeLimit = DataIO.readInt(data);
      break;
      
    case 13:
      this.stateFlags = DataIO.readInt(data);
      break;

    default:
      super.readField(fieldId, data);
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("TextItem");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
