package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Draws one line of text, or part of it, inside a cell with an optional background, shadow and
 * dotted underline.
 */
public final class TextCell
{
  static { MultiME.classLoaded("TextCell"); }

  public short start, end, x, pixelWidth;
  public static TextCell EMPTY = new TextCell(0, 0, 0, 0);

  /**
   * Values are narrowed to short, so anything outside -32768..32767 wraps; for example 40000
   * becomes -25536.
   */
  public TextCell(int start, int end, int x, int pixelWidth)
  {
    this.start = (short)start;
    this.end = (short)end;
    this.x = (short)x;
    this.pixelWidth = (short)pixelWidth;
  }
  public final int length()
  {
    return end - start;
  }
  public final void drawCell(Graphics g, String text, int baseX, int baseY, int fontColor, int backColor, int shaderFrom, int shaderTo, int flags)
  {
    // The text is shifted right by x, and length() is passed as a character count into text.
    paintCell(g, text, start, length(), pixelWidth, baseX + x, baseY, fontColor, backColor, shaderFrom, shaderTo, flags);
  }
  // flags: 0x100 draws a white shadow under the text, 0x40 a dotted bottom line
  public static void paintCell(Graphics g, String text, int start, int length, int pixelWidth, int x, int y, int fontColor, int backColor, int shaderFrom, int shaderTo, int flags)
  {
    Font font = g.getFont();
    int h = font.getHeight();
    int y2 = UiAssets.baselineOffset;
    // Nothing is drawn unless start..start+length lies inside text, so an empty string never draws,
    // even with length 0.
    if (start < 0 || start >= text.length() || length < 0 || start + length > text.length())
      return;
    if (shaderFrom < 0 || shaderTo < 0)
    {
      if (backColor >= 0)
      {
        g.setColor(backColor);
        // pixelWidth is the fill width; the height is always the font height.
        g.fillRect(x, y, pixelWidth, h);
      }
    }
    else
    {
      GradientCache.drawGradient(g, x, y, pixelWidth, h, shaderFrom, shaderTo, shaderFrom == shaderTo);
      DataIO.drawRect(g, x, y, pixelWidth, h, -1, -1, ThemeColors.menuGradient);
      // A cell with a gradient never gets the white shadow.
      flags &= ~0x100;
    }
    if (start == 0 && length == text.length())
    {
      if ((flags & 0x100) != 0)
      {
        g.setColor(0xFFFFFF);
        g.drawString(text, x + 1, y + y2 + 1, 0);
      }
      // With flag 0x100 set and a negative fontColor, the text keeps the shadow's white.
      if (fontColor >= 0)
        g.setColor(fontColor);
      g.drawString(text, x, y + y2, 0);
    }
    else
    {
      if ((flags & 0x100) != 0)
      {
        g.setColor(0xFFFFFF);
        g.drawSubstring(text, start, length, x + 1, y + y2 + 1, 0);
      }
      if (fontColor >= 0)
        g.setColor(fontColor);
      g.drawSubstring(text, start, length, x, y + y2, 0);
    }
    if ((flags & 0x40) != 0)
    {
      g.setStrokeStyle(Graphics.DOTTED);
      g.drawLine(x, y + h - 1, x + pixelWidth, y + h - 1);
      // The solid stroke is restored so that later drawing on the same Graphics is not dotted.
      g.setStrokeStyle(Graphics.SOLID);
    }
  }


/**
 * Re-runs the static initialiser, replacing EMPTY with a new instance.
 */
public static void staticClinitSuperClone()
{
   MultiME.classLoaded("TextCell");
   EMPTY = new TextCell(0, 0, 0, 0);
}

public static void staticSuperCleaningRoutine()
{

}



}
