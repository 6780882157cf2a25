/*
 * A drop-down choice field on a form. paint draws an optional label line, then a box with the
 * selected choice's icon and text, then a square button. activate opens a SelectionScreen of the
 * items; the pick returns through onChosen to setSelected, which refreshes and repaints the form.
 * The stream constructor builds an empty field, and readField fills items, values and icons from
 * attribute data. A selected index that is out of range, including -1, shows and returns an empty
 * string.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ChoiceItem extends BaseItem implements ChoiceListener,
        Labelled {
    /**
     * Shared zero-length array used when no items are given; staticClinitSuperClone recreates it.
     */
    private static String[] EMPTY_ITEMS = new String[0];

    public String label;

    /**
     * Heading for the selection screen; initTitle uses label when it is null.
     */
    private String title;

    /**
     * Texts shown for the choices.
     */
    public String[] items;

    /**
     * Icons indexed like items; null means there are none at all, and a null entry leaves that
     * choice's box without a picture.
     */
    private Image[] icons;

    /**
     * Values belonging to the choices; only set when the items are read from
     * attribute data.
     */
    private String[] values;

    public int selected;

    /**
     * -1 marks each of the three colors as unset, and paint then falls back to theme or fixed
     * colors.
     */
    private int textColor = -1;

    private int selectedColor = -1;

    private int borderColor = -1;

    public ChoiceItem(BaseForm form, String label, String title,
            String[] items, Image[] icons, int selected) {

        super(form, 3);
        this.label = label;
        this.initTitle(title);
        this.items = (items == null) ? EMPTY_ITEMS
                                               : items;
        this.icons = icons;
        this.selected = selected;
    }

    private void initTitle(String title) {
        this.title = (title == null) ? this.label : title;
    }

    /**
     * Indices past the end are clamped to the last item, so 7 with 3 items becomes 2; negative
     * values are kept, and with no items the result is -1.
     */
    public final void setSelected(int index) {
        this.selected = index;

        if (this.selected >= this.items.length) {
            this.selected = this.items.length - 1;
        }

        this.form.refreshView();
        this.form.repaint();
    }

    public final String getItem(int index) {
        return this.items[index];
    }

    public final int getItemCount() {
        return this.items.length;
    }

    /**
     * Returns the value paired with the selected choice; values is only filled by readField
     * attribute 5, and a selection out of range gives an empty string.
     */
    public final String getValue() {
        if (this.selected < 0 || this.selected >= this.items.length) {
            return "";
        } else {
            return this.values[this.selected];
        }
    }

    /**
     * With a 12-pixel font and a label this is 12 * 2 + 4 = 28; without a label it is 16.
     */
    public final int getContentHeight() {
        // one line for the box, one more if there is a label
        return UiAssets.fontHeight * (StringUtil.isEmpty(this.label) ? 1 : 2) + 4;
    }

    public final int getWidth() {
        return this.width;
    }

    // the box takes the rest of the row
    public final void layout(Font font, short x, int y, short rowStartX, int nextRowY, short maxWidth,
            int[] coords) {
        // With x 10 and maxWidth 240 the width is 230; it is set before the base layout runs.
        this.width = maxWidth - x;
        super.layout(font, x, y, rowStartX, nextRowY, maxWidth, coords);
    }

    public final boolean isSelectable() {
        return true;
    }

    private String getSelectedItem() {
        if (this.selected < 0 || this.selected >= this.items.length) {
            return "";
        } else {
            return this.items[this.selected];
        }
    }

    public final void paint(Graphics g, int x, int y, int boxWidth,
            int itemY, boolean focused) {

        final int itemWidth = this.width;

        final Font f = g.getFont();

        final int choiceImageSize = UiAssets.fontHeight;

        x += this.x;
        x += 4;
        // The label and box start below the offset passed as itemY.
        y += itemY;

        // The box is the item width less 8 pixels of margin, the button square and a 2-pixel gap;
        // with width 230 and a 12-pixel font it is 230 - 8 - 12 - 2 = 208.
        boxWidth = itemWidth - 8;

        boxWidth -= choiceImageSize;
        boxWidth -= 2;

        final int boxHeight = UiAssets.fontHeight;

        // The label line uses selectedColor when it is set, else the theme's focus text color, and
        // it moves the box down one font height.
        if (!StringUtil.isEmpty(this.label)) {
            TextCell.paintCell(g, this.label, 0, this.label
                    .length(), f.stringWidth(this.label), x, y,
                                this.selectedColor < 0
                                        ? ThemeColors.focusTextColor
                                        : this.selectedColor, -1, -1, -1,
                                this.textStyle);
            y += f.getHeight();
        }

        int selectedTextColor = ThemeColors.focusTextColor;

        if (focused) {
            // Focused, it draws white text on the focused background.
            selectedTextColor = 0xFFFFFF;

            DataIO.drawBox(g, x, y, boxWidth, boxHeight,
                                        ThemeColors.inputBgFocusedColor,
                                        ThemeColors
                                                .inputBorderFocusedColor,
                                        ThemeColors
                                                .inputBorderInnerFocusedColor,
                                        ThemeColors.inputBgFocusedColor < 0
                                                ? ThemeColors.inputBorderInnerFocusedColor
                                                : ThemeColors.inputBgFocusedColor);
        } else {
            // When unfocused, textColor and borderColor replace the defaults only when set to a
            // non-negative value.
            if (this.textColor >= 0) {
                selectedTextColor = this.textColor;
            }

            int border = 0xFFFFFF;
            if (this.borderColor >= 0) {
                border = this.borderColor;
            }

            DataIO.drawBox(g, x, y, boxWidth, boxHeight,
                                        border, 0xCCCCCC,
                                        ThemeColors.inputBorderInnerColor,
                                        0xFFFFFF);
        }

        // The text starts 2 pixels inside the box; an icon, if there is one, shifts it right by
        // the icon's width plus 2.
        x += 2;
        int textX = x;

        // maybe paint an image of the currently selected item (if
        // this choice has one).
        if (this.icons != null && this.selected >= 0
                && this.selected < this.icons.length) {
            final Image im = this.icons[this.selected];
            if (im != null) {
                g.drawImage(im, textX, y
                        + (boxHeight - im.getHeight()) / 2, 0);
                textX += im.getWidth();
                textX += 2;
            }
        }

        String txt = this.getSelectedItem();

        if (!StringUtil.isEmpty(txt)) {
            g.setColor(selectedTextColor);
            StringUtil.drawString(txt, 0, txt.length(), boxWidth
                    - 4, g, textX, y, this.textStyle);
        }

        x += boxWidth + 2;

        // drop-down button right of the box
        int buttonColor = 0xEEEEEE;

        if (focused) {
            buttonColor = ThemeColors.selectBrandColor;
        }
        // The button is a square one font height wide, filled with the brand color when focused,
        // with the arrow image centred on it.
        GradientCache.drawGradient(g, x, y, choiceImageSize, choiceImageSize, buttonColor);
        g.drawImage(UiAssets.dropDownArrow,
                x + 1 + (choiceImageSize - UiAssets.dropDownArrow.getWidth()) / 2,
                y + (choiceImageSize - UiAssets.dropDownArrow.getHeight()) / 2,
                0);

        DataIO.drawBox(g, x, y, choiceImageSize,
                        choiceImageSize, -1, -1, 0xCECECE,
                        0x444444);
    }

    /**
     * Builds one ActionItem per choice, using UiAssets.emptyImage when there are no icons, so the
     * rows line up with items by index; this item is passed as the listener, and the heading falls
     * back to the Select string when both title and label are null.
     */
    public final void activate() {
        final Vector v = new Vector();

        for (int i = 0; i < this.items.length; i++) {
            final ActionItem item = new ActionItem(
                    this.form, this.items[i], "", "",
                            1,
                            this.icons == null ? UiAssets.emptyImage
                                       : this.icons[i], null);
            v.addElement(item);
        }

        final String t = StringUtil.orDefault(this.title, Strings
                .lookup("Select"));

        final SelectionScreen sm = new SelectionScreen(this, t,
                v, false, false, this.selected, false);
        sm.show();
    }

    /**
     * Finds the index by looking up the chosen row's text in items, then tells the form the field
     * changed and shows this item.
     */
    public final void onChosen(Vector res) {
        if (res.isEmpty()) {
            return;
        }
        final String selected = ((ActionItem) res.elementAt(0)).getDisplayText(0);
        final int index = DataIO.indexOf(this.items, selected);

        this.setSelected(index);
        this.form.onFieldChanged(this);

        this.form.showItem(this);
    }

    /**
     * Builds an empty field with nothing selected, applies the load flags, then reads the stream's
     * data into it through DataIO.readInto.
     */
    public ChoiceItem(
            BaseForm form, InputStream in) throws IOException {

        this(form, null, null, null, null, -1);
        super.setFlags(BaseItem.loadFlags);
        DataIO.readInto(in, this);
    }

    /**
     * Codes 1 to 4 set the name, label, title and selection, code 5 sets the choice list, and
     * codes 6 to 8 set the selected, border and text colors; other codes go to the base class.
     */
    public final void readField(byte attribute, byte[] value) throws IOException {
        switch (attribute) {
        case 1:
            this.setName(StringUtil.fromBytes(value));
            break;
        case 2:
            this.label = StringUtil.fromBytes(value);
            break;
        case 3:
            this.initTitle(StringUtil.fromBytes(value));
            break;
        case 4:
            this.selected = DataIO.readInt(value);
            break;
        case 5:
            // The value holds a count and then, for each choice, the value bytes, the item bytes,
            // an icon length and that many image bytes.
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    value);
            final int len = DataIO.readInt(in);
            // The count is checked against the bytes left before the arrays are sized by it, so a
            // count of 1000 with 50 bytes left throws instead of allocating.
            if (len < 0 || len > in.available()) {
                throw new IOException("invalid choice count: " + len);
            }
            this.values = new String[len];
            this.items = new String[len];
            this.icons = new Image[len];

            for (int i = 0; i < len; i++) {
                this.values[i] = StringUtil.fromBytes(
                        DataIO.readBytes(in));

                this.items[i] = StringUtil.fromBytes(
                        DataIO.readBytes(in));

                final int imageLength = DataIO.readInt(in);

                // A zero or negative length leaves that choice without an icon.
                // The icon takes exactly imageLength bytes, so the next choice starts after it.
                if (imageLength > 0) {
                    final byte[] image = new byte[imageLength];
                    DataIO.readFully(in, image);
                    this.icons[i] = Image.createImage(image, 0, imageLength);
                }
            }
            break;
        case 6:
            this.selectedColor = DataIO.readInt(value);
            break;
        case 7:
            this.borderColor = DataIO.readInt(value);
            break;
        case 8:
            this.textColor = DataIO.readInt(value);
            break;
        default:
            super.readField(attribute, value);
            break;
        }
    }



	static {
		MultiME.classLoaded("ChoiceItem");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("ChoiceItem");
		EMPTY_ITEMS = new String[0];
	}

	public static void staticSuperCleaningRoutine () {
	}
}
