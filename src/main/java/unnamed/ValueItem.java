package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ValueItem extends BaseItem implements LongListener, FormItem {
	private String label;

	private String title;

	private long value;

	private int mode;

	private int textColor = -1;

	private int labelColor = -1;

	private int highlightColor = -1;

	private String valueText;

	static {
		MultiME.classLoaded( "dj" );
	}

	private ValueItem( ListUtil owner, String label, String header, long value,
			int mode ) {
		super( owner, 3 );
		this.label = label;
		setTitle( header );
		// mode is set before setValue because the text is formatted from it.
		this.mode = mode;
		setValue( value );
	}

	private void setTitle( String title ) {
		// Falls back to the label as it is at this call; a later label change leaves the title as
		// it is.
		this.title = ( title == null ) ? this.label : title;
	}

	private void setValue( long val ) {
		this.value = val;
		// 0 means no value and shows empty text. A mode other than 1 to 3 keeps the previous text.
		if ( val == 0 ) {
			this.valueText = "";
			return;
		}
		// 1 = date, 2 = clock, 3 = date and time
		if ( mode == 1 ) {
			valueText = TimeFormat.formatDate( val, true );
		} else if ( mode == 2 ) {
			valueText = TimeFormat.formatClock( val, true );
		} else if ( mode == 3 ) {
			valueText = TimeFormat.formatDateTime( val, true, true );
		}
	}

	public final String getValueAsString() {
		return String.valueOf( value );
	}

	public final int getItemHeight() {
		// One line for the value, one more if a label is shown, plus 4 px: fontHeight 12 with a
		// label gives 28.
		int height = ImageRes.fontHeight
				+ ( StringUtil.isEmpty( label ) ? 0 : ImageRes.fontHeight ) + 4;
		return height;
	}

	public final int getItemWidth() {
		return itemWidth;
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void paint( Graphics g, int startX, int startY, int startIndex,
			int cellWidth, boolean selected ) {
		int x = startX + 4;
		int y = startY + cellWidth;
		// The box is inset 4 px on each side; the text starts 4 px further in.
		int width = itemWidth - 8;
		int height = ImageRes.fontHeight;

		// draw the label above the value box
		if ( !StringUtil.isEmpty( label ) ) {
			TextPainter.drawText( g, label, 0, label.length(),
					g.getFont().stringWidth( label ), x, y,
					labelColor < 0 ? Colors.selectTextColor : labelColor,
					-1, -1, -1, font );
			y += g.getFont().getHeight();
		}

		int textColor = Colors.selectTextColor;

		if ( selected ) {
			textColor = 0xFFFFFF;

			ByteUtil.drawBox( g, x, y, width, height,
					Colors.inputBgFocusedColor,
					Colors.inputBorderFocusedColor,
					Colors.inputBorderInnerFocusedColor,
					Colors.inputBgFocusedColor < 0 ? Colors.inputBorderInnerFocusedColor
							: Colors.inputBgFocusedColor );
		} else {
			if ( this.textColor >= 0 ) {
				textColor = this.textColor;
			}
			ByteUtil.drawBox( g, x, y, width, height,
					highlightColor < 0 ? 0xFFFFFF : highlightColor,
					0xCCCCCC, Colors.inputBorderInnerColor, 0xFFFFFF );
		}
		x += 4;
		if ( !StringUtil.isEmpty( valueText ) ) {
			g.setColor( textColor );
			StringUtil.drawText( valueText, 0,
					valueText.length(), width - 8, g, x, y, font );
		}
	}

	// this is the date/time picker, not just the date!
	public final void activate() {
		new DatePickerScreen( title, mode ).show( value, this );
	}

	public final void onLong( long val ) {
		setValue( val );
		owner.refreshView();
		owner.notifyChanged( this );
	}

	public ValueItem( ListUtil owner, InputStream in ) throws IOException {
		// Defaults are no label or title, value 0 and date mode until the fields are read.
		this( owner, null, null, 0, 1 );
		super.setStyle( BaseItem.defaultStyle );
		ByteUtil.readFields( in, this );
	}

	/**
	 * Mode (field 4) only affects later setValue calls, so it must come before field 1 or 5 for
	 * the value to be formatted with it. Field 1 is a decoded string and field 5 a binary long.
	 * Colors below 0 mean the defaults.
	 */
	public final void setProperty( byte field, byte[] data ) throws IOException {
		switch ( field ) {
		case 1:
			setValue( StringUtil.decodeLong( data ) );
			break;
		case 2:
			this.label = StringUtil.decode( data );
			break;
		case 3:
			setTitle( StringUtil.decode( data ) );
			break;
		case 4:
			mode = ByteUtil.readInt( data );
			break;
		case 5:
			setValue( ByteUtil.readLong( data ) );
			break;
		case 6:
			labelColor = ByteUtil.readInt( data );
			break;
		case 7:
			highlightColor = ByteUtil.readInt( data );
			break;
		case 8:
			textColor = ByteUtil.readInt( data );
			break;
		default:
			super.setProperty( field, data );
			break;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "dj" );
	}

	public static void staticSuperCleaningRoutine() {
	}
}
