/*
 * Shows a text resource as a list of TextBlock items, one per line. loadFromResource clears the
 * form, reads the resource as UTF-8, adds the blocks, refreshes and shows; a line starting with
 * '.' becomes a heading.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Dosyadan metin okuyan ekran 
 */
public final class TextScreen extends BaseForm {
    static {
        MultiME.classLoaded("TextScreen");
    }

    public TextScreen() {
    }

    public TextScreen(String title, Image icon)   {
    	super(title, icon, false);
    }

    public final void loadFromResource(String resource) {
        readLines(resource);
        refreshView();
	super.show();
    }


    public final void close() {
        super.close();
    }

    private void readLines(String resource) {
	    super.clear();
        InputStream stream = MultiME.getResourceAsStream(this.getClass(), resource, "TextScreen");
        InputStreamReader reader;
        try {
            // Falls back to the default encoding if UTF-8 is not available.
            reader = new InputStreamReader(stream, "UTF-8");
        } catch (Exception e) {
            reader = new InputStreamReader(stream);
        }
        try {
            StringBuffer buffer = new StringBuffer();
            int style = 3;
            int accent = -1;
            char ch;
            // read returns -1 at end of stream, which as a char is 65535, so the loop ends there.
            while ((ch = (char) reader.read()) != 65535) {
                // A line starting with '.' is shown as a heading
                if (ch == '.' && buffer.length() == 0) {
                    // The dot itself is dropped; a heading adds bit 0x10 to the style and uses the
                    // group title background as accent.
                    style |= 0x10;
                    accent = ThemeColors.groupTitleBgColor;
                } else {
                    buffer.append(ch);
                }
                // The line-break character stays in the block text. Example: ".Intro\nText" gives
                // "Intro\n" as a heading, then "Text" as a plain block from the final flush; a
                // "\r\n" pair adds a second block holding only "\n".
                if (ch == '\r' || ch == '\n') {
                    addItem(new TextBlock(this, buffer.toString(), style, ThemeColors.textColor, accent));
                    style = 3;
                    accent = -1;
                    buffer.delete(0, buffer.length());
                }
            }
            if (buffer.length() > 0) {
                addItem(new TextBlock(this, buffer.toString(), style, ThemeColors.textColor, accent));
            }
        } catch (Exception e) {
            // Read errors are logged, and the items read so far are kept.
            MORANGE.instance.logger.log("initText: " + e);
        }
        try {
            reader.close();
        } catch (Exception e) {
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("TextScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
