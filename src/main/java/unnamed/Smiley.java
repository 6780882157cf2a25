/*
 * Maps text smiley codes to 20x20 cells of one shared sprite image, with the code at index n at x
 * offset 20*n. parseSmileys splits a string into text blocks and image items at each code it
 * finds. showPicker offers every code as a Smiley row in a selection screen, and each row draws
 * only its own cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class Smiley extends ActionItem
{
	public static String[] smileyCodes;

	public static int[] smileyOffsets;

	public String code;
	public Image image;

	static
	{
		MultiME.classLoaded("Smiley");
		smileyCodes = new String[] {
			":)", ":D", ":(", ":S", ":P", ";)", ":-O", "(H)", ":'(", ":@",
			":|", "(L)", "(U)", "(K)", "(F)", "+o(", "|-)", "(?)", "\\please", "\\emm", "\\frozen",
			"\u2640", "\u2642"
		};
		smileyOffsets = new int[smileyCodes.length];
		int i = 0;
		while (i < smileyCodes.length)
		{
			// Example: the code at index 3 sits at x 60.
			smileyOffsets[i] = 20 * i;
			i++;
		}
	}

	public static int indexOfSmiley(String text, int start)
	{
		int i = 0;
		while (i < smileyCodes.length)
		{
			// Case-insensitive; the first code in table order that matches wins.
			if (text.regionMatches(true, start, smileyCodes[i], 0, smileyCodes[i].length()))
			{
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Returns the last TextBlock added, or null when nothing follows the last smiley.
	 */
	public static TextBlock parseSmileys(BaseForm parent, Vector output, String s, int begin, int end, int fontStyle, int color, int layout, String link, boolean selectable)
	{
		TextBlock res = null;
		s = StringUtil.normalize(s);
		if (begin < 0)
		{
			begin = 0;
		}
		if (end < 0)
		{
			end = s.length();
		}
		int p0 = begin;
		int i = begin;
		while (i < end)
		{
			if (i >= s.length())
			{
				break;
			}
			char curChar = s.charAt(i);
			int idx;
			// Only a character that can start a code triggers the table scan.
			if (":;(+|\\\u2640\u2642".indexOf(curChar) >= 0)
			{
				idx = indexOfSmiley(s, i);
				if (idx >= 0)
				{
					if (i > p0)
					{
						res = new TextBlock(parent, s, p0, i, fontStyle, color, layout, link, selectable);
						output.addElement(res);
						// Bit 1 is cleared after the first piece, so it styles only the first
						// block or image.
						fontStyle &= ~1;
					}
					Image smileys = UiAssets.loadImage(UiAssets.smileysKey);
					int xPos = 20 * idx;
					output.addElement(new ImageItem(parent, smileyCodes[idx], smileys, fontStyle, null, true, xPos, 0, 20, 20).setLink(link));
					fontStyle &= ~1;
					// Example: ":)" found at 4 moves i to 5, the loop's i++ makes it 6, and plain
					// text resumes at p0 = 6.
					i += smileyCodes[idx].length() - 1;
					p0 = i + 1;
				}
			}
			i++;
		}
		if (p0 < end)
		{
			// When the tail is the whole string, both bounds become -1 before the block is built.
			if ((p0 == 0) && (end == s.length()))
			{
				end = -1;
				p0 = -1;
			}
			res = new TextBlock(parent, s, p0, end, fontStyle, color, -1, link, selectable);
			output.addElement(res);
		}
		return res;
	}

	public static void showPicker(ChoiceListener prev)
	{
		Vector items = new Vector();
		for (int i = 0; i < smileyCodes.length; i++)
		{
			Image smileys = UiAssets.loadImage(UiAssets.smileysKey);
			int x = 20 * i;
			items.addElement(new Smiley(smileyCodes[i], smileys, x, 0, 20, 20));
		}
		new SelectionScreen(prev, Strings.lookup("Select a smiley"), items, false, false).show();
	}

	public Smiley(String code, Image image, int x, int y, int w, int h)
	{
		super(null);
		this.code = code;
		this.image = image;
		super.setIconPart(true, x, y, w, h);
	}

	public final Image getIcon()
	{
		return image;
	}

	public final String getDisplayText(int index)
	{
		return code;
	}

	public final byte getType()
	{
		return 1;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("Smiley");
		smileyCodes = new String[] {
			":)", ":D", ":(", ":S", ":P", ";)", ":-O", "(H)", ":'(", ":@",
			":|", "(L)", "(U)", "(K)", "(F)", "+o(", "|-)", "(?)", "\\please", "\\emm", "\\frozen",
			"\u2640", "\u2642"
		};
		smileyOffsets = new int[smileyCodes.length];
		int i = 0;
		while (i < smileyCodes.length)
		{
			smileyOffsets[i] = 20 * i;
			i++;
		}
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
