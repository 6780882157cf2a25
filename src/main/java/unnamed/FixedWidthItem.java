/*
 * Blank layout item that takes up a set horizontal width and reports no vertical extent in coords;
 * it is read from a field stream. Its width comes from a percentage of the row width, from a fixed
 * pixel value, or, when both are zero, from the room left on the row. The width is settled in
 * layout. The "width" and "pwidth" integer attributes read and set the two stored values.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

import multime.MultiME;

public final class FixedWidthItem extends BaseItem implements Labelled
{
  private short fixedWidth;
  private byte percentWidth;
  private byte flags;
  public int spacing = 0;

  static
  {
    MultiME.classLoaded("FixedWidthItem");
  }

  private FixedWidthItem(BaseForm owner)
  {
    super(owner, 0);
  }

  public final void layout(Font font, short x, int y, short rowStartX, int nextRowY,
      short maxWidth, int[] coords)
  {
    this.x = x;
    this.y = y;
    coords[0] = this.x;
    coords[1] = y;
    coords[2] = y;

    if (this.percentWidth > 0)
    {
      // A percent width is recomputed on every layout. Example: 50 percent of 240 gives 120.
      this.fixedWidth = (short) (this.percentWidth * maxWidth / 100);
    }
    else
    {
      // A nonzero fixed width is kept as set. A width filled in below is also kept for later
      // layouts, since it is then nonzero.
      if (this.fixedWidth != 0)
      {
        return;
      }

      // A zero width fills from x to the end of the row. Example: maxWidth 240 at x 40 gives
      // 200.
      this.fixedWidth = (short) (maxWidth - this.x);
    }
  }

  public final int getWidth()
  {
    return this.fixedWidth;
  }

  private void setWidth(int value)
  {
    this.fixedWidth = (short) value;
  }

  private void setPercentWidth(int value)
  {
    this.percentWidth = (byte) value;
  }

  public final boolean isFixed()
  {
    // Bit 0 of the flags read from field 3.
    return (this.flags & 1) != 0;
  }

  public final int getIntAttribute(String key)
  {
    if (StringUtil.equalsIgnoreCase("width", key, true))
    {
      return this.fixedWidth;
    }

    if (StringUtil.equalsIgnoreCase("pWidth", key, true))
    {
      return this.percentWidth;
    }

    return super.getIntAttribute(key);
  }

  public final void setIntAttribute(String key, int value)
  {
    if (StringUtil.equalsIgnoreCase("width", key, true))
    {
      setWidth(value);
      return;
    }

    if (StringUtil.equalsIgnoreCase("pwidth", key, true))
    {
      setPercentWidth(value);
      return;
    }

    super.setIntAttribute(key, value);
  }

  public FixedWidthItem(BaseForm owner, InputStream is) throws IOException
  {
    this(owner);

    super.setFlags(loadFlags);

    DataIO.readInto(is, this);

    // Items marked fixed are disabled after loading.
    if (isFixed())
    {
      super.setEnabled(false);
    }
  }

  public final void readField(byte fieldId, byte[] data) throws IOException
  {
    // Field 1 is a signed width, field 2 a percentage in the first byte, and field 3 the flags
    // byte; any other field goes to the base item.
    switch (fieldId)
    {
    case 1:
      setWidth(DataIO.readSigned(data));
      break;

    case 2:
      setPercentWidth(data[0]);
      break;

    case 3:
      this.flags = data[0];
      break;

    default:
      super.readField(fieldId, data);
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("FixedWidthItem");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
