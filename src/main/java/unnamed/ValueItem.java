/*
 * A form item that shows a date, a time or both as text in a box, with an optional label above it,
 * and opens a picker when activated. setValue keeps the long value and its formatted text in step
 * according to mode. The picker hands its result to onLong, which reformats the text, refreshes
 * the form and reports the change. When built from a stream, readField applies one field code and
 * its bytes at a time. layout makes the item take the rest of its row, and paint draws the label,
 * box and text in theme colors unless per-item colors were read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ValueItem extends BaseItem implements LongListener, Labelled {
	/**
	 * Drawn above the box. An empty label drops that row from the content height.
	 */
	private String label;

	/**
	 * Title for the picker. It falls back to the label when none is given.
	 */
	private String title;

	/**
	 * 0 means no value, which leaves valueText empty.
	 */
	private long value;

	private int mode;

	/**
	 * This and the other two colors use -1 to mean the theme color.
	 */
	private int textColor = -1;

	private int labelColor = -1;

	private int highlightColor = -1;

	private String valueText;

	static {
		MultiME.classLoaded( "ValueItem" );
	}

	private ValueItem( BaseForm owner, String label, String header, long value,
			int mode ) {
		super( owner, 3 );
		// label is set before setTitle, so a null header can fall back to it.
		this.label = label;
		setTitle( header );
		this.mode = mode;
		setValue( value );
	}

	private void setTitle( String title ) {
		this.title = ( title == null ) ? this.label : title;
	}

	/**
	 * A mode other than DATE, TIME or DATE_TIME leaves valueText as it was.
	 */
	private void setValue( long val ) {
		this.value = val;
		if ( val == 0 ) {
			this.valueText = "";
			return;
		}
		// 1 = date, 2 = clock, 3 = date and time
		if ( mode == DateField.DATE ) {
			valueText = DateTimeUtil.formatDate( val, true );
		} else if ( mode == DateField.TIME ) {
			valueText = DateTimeUtil.formatClock( val, true );
		} else if ( mode == DateField.DATE_TIME ) {
			valueText = DateTimeUtil.formatDateTime( val, true, true );
		}
	}

	public final String getValue() {
		// Returns the value as a decimal string, giving "0" when unset.
		return String.valueOf( value );
	}

	public final int getContentHeight() {
		// Example: with a font height of 12, a labelled item is 12 + 12 + 4 = 28 px tall, and an
		// unlabelled one is 16 px.
		return UiAssets.fontHeight
				+ ( StringUtil.isEmpty( label ) ? 0 : UiAssets.fontHeight ) + 4;
	}

	public final int getWidth() {
		return width;
	}

	// the box takes the rest of the row
	public final void layout( Font font, short x, int y, short rowStartX, int nextRowY,
			short maxWidth, int[] coords ) {
		// width is set before super.layout, so the layout works with the full remaining row width.
		width = maxWidth - x;
		super.layout( font, x, y, rowStartX, nextRowY, maxWidth, coords );
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void paint( Graphics g, int originX, int originY, int areaWidth,
			int itemY, boolean focused ) {
		int x = originX + 4;
		int y = originY + itemY;
		// The box is inset 4 px on each side, hence 8 px less than the item width.
		int width = this.width - 8;
		int height = UiAssets.fontHeight;

		// draw the label above the value box
		if ( !StringUtil.isEmpty( label ) ) {
			TextCell.paintCell( g, label, 0, label.length(),
					g.getFont().stringWidth( label ), x, y,
					labelColor < 0 ? ThemeColors.selectTextColor : labelColor,
					-1, -1, -1, textStyle );
			y += g.getFont().getHeight();
		}

		int textColor = ThemeColors.selectTextColor;

		if ( focused ) {
			// Focused text is white over the focused input colors. Per-item colors apply only when
			// not focused.
			textColor = 0xFFFFFF;

			DataIO.drawBox( g, x, y, width, height,
					ThemeColors.inputBgFocusedColor,
					ThemeColors.inputBorderFocusedColor,
					ThemeColors.inputBorderInnerFocusedColor,
					ThemeColors.inputBgFocusedColor < 0 ? ThemeColors.inputBorderInnerFocusedColor
							: ThemeColors.inputBgFocusedColor );
		} else {
			if ( this.textColor >= 0 ) {
				textColor = this.textColor;
			}
			DataIO.drawBox( g, x, y, width, height,
					highlightColor < 0 ? 0xFFFFFF : highlightColor,
					0xCCCCCC, ThemeColors.inputBorderInnerColor, 0xFFFFFF );
		}
		// Indents the text a further 4 px inside the box.
		x += 4;
		if ( !StringUtil.isEmpty( valueText ) ) {
			g.setColor( textColor );
			StringUtil.drawString( valueText, 0,
					valueText.length(), width - 8, g, x, y, textStyle );
		}
	}

	// this is the date/time picker, not just the date!
	public final void activate() {
		new DatePickerScreen( title, mode ).show( value, this );
	}

	public final void onLong( long val ) {
		setValue( val );
		form.refreshView();
		form.onFieldChanged( this );
	}

	public ValueItem( BaseForm owner, InputStream in ) throws IOException {
		// Starts with empty defaults in DATE mode and then reads fields from the stream.
		this( owner, null, null, 0, DateField.DATE );
		super.setFlags( BaseItem.loadFlags );
		DataIO.readInto( in, this );
	}

	public final void readField( byte field, byte[] data ) throws IOException {
		switch ( field ) {
		case 1:
			// Text is formatted with the mode set at this moment, so a mode field read later does
			// not reformat it.
			setValue( Long.parseLong( StringUtil.fromBytes( data ) ) );
			break;
		case 2:
			this.label = StringUtil.fromBytes( data );
			break;
		case 3:
			setTitle( StringUtil.fromBytes( data ) );
			break;
		case 4:
			mode = DataIO.readInt( data );
			break;
		case 5:
			// Reads the value as an 8-byte big-endian long, unlike field 1, which holds decimal
			// text.
			setValue( new DataInputStream( new ByteArrayInputStream( data ) ).readLong() );
			break;
		case 6:
			labelColor = DataIO.readInt( data );
			break;
		case 7:
			highlightColor = DataIO.readInt( data );
			break;
		case 8:
			textColor = DataIO.readInt( data );
			break;
		default:
			// Field codes not handled here go to BaseItem.
			super.readField( field, data );
			break;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "ValueItem" );
	}

	public static void staticSuperCleaningRoutine() {
	}
}
