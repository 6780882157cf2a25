/*
 * A search bar drawn across the top of the current screen. It gathers text from multi-tap digit
 * keys, plain character keys or an edit dialog. After each change it applies the text to the
 * current screen and shows that screen's match count. As a TimerTask run every 500 ms, it toggles
 * the cursor and requests a repaint. Every edit to buffer and length goes through appendChar,
 * replaceLastChar, deleteChar or deliver, and each of these calls refresh, which runs the screen's
 * search and updates the bracketed count label. The static height, label and key letters are set
 * in the static initializer and again by staticClinitSuperClone.
 */
package unnamed;

import Main.MORANGE;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class SearchField extends TimerTask implements TextListener {
	/**
	 * Number of characters of buffer in use. Key input stops adding characters once it reaches
	 * buffer.length.
	 */
	public int length = 0;

	public char[] buffer = new char[ 100 ];

	/**
	 * Toggled by each timer run, so the cursor blinks with a 500 ms period.
	 */
	private boolean cursorVisible = true;

	private static int height;

	private static String searchLabel;

	/**
	 * lastKeyTime, lastKey and keyIndex carry the multi-tap state between key presses. A lastKey
	 * of -1 means no digit can be cycled.
	 */
	private long lastKeyTime = -1L;

	private int lastKey = -1;

	private int keyIndex = 0;

	/**
	 * Shown as "[n]" at the right edge. A null value means no count is drawn.
	 */
	private String countLabel = null;

	/**
	 * Letters for each digit key, indexed by the digit, cycled in order. Each string ends with the
	 * digit itself.
	 */
	private static String[] keyLetters;

	private static int getScreenWidth() {
		return ScreenHost.screenWidth;
	}

	public SearchField( String term ) {
		// First run is immediate, so the cursor starts toggling as soon as the field exists.
		MORANGE.instance.timer.schedule( this, 0L, 500L );
		if ( !StringUtil.isEmpty( term ) ) {
			for ( int i = 0; i < term.length(); ++i ) {
				this.buffer[ this.length++ ] = term.charAt( i );
			}
			CanvasScreen.instance.requestRepaint();
		}
	}

	// blinks the cursor
	public final void run() {
		this.cursorVisible = !this.cursorVisible;
		CanvasScreen.instance.requestRepaint();
	}

	// a delete on the empty bar closes it
	private static void clearSearch() {
		CanvasScreen.instance.closeSearch();
		CanvasScreen.instance.requestRepaint();
	}

	public final boolean handlePointer( int x, int y ) {
		// A tap anywhere in the bar, from the top of the screen down to height and across its full
		// width, opens the edit dialog.
		if ( DataIO.inRect( x, y, 0, 0, getScreenWidth(), height ) ) {
			openSearchDialog();
			return true;
		}
		return false;
	}

	// translates numeric keys to text input
	// for ex: key '2' once = 'a', twice = 'b'
	public final boolean handleKeyPressed( int keyCode, int action ) {
		// Example: pressing '2' appends 'a'. Pressing '2' again within 800 ms moves keyIndex to 1
		// and replaces 'a' with 'b'. The fourth press gives '2' and the fifth wraps back to 'a'.
		// After a longer gap, a new character is appended.
		long now = System.currentTimeMillis();

		if ( keyCode >= '0' && keyCode <= '9' ) {
			// A full buffer still reports the key as handled, so it goes no further.
			if ( length >= buffer.length ) {
				return true;
			}
			int key = keyCode - '0';

			// the same key pressed again within 800 ms cycles
			// through its letters
			if ( key == lastKey && ( now - lastKeyTime ) <= 800L ) {
				keyIndex = ( keyIndex + 1 ) % keyLetters[ key ].length();
				replaceLastChar( keyLetters[ key ].charAt( keyIndex ) );
			} else {
				keyIndex = 0;
				appendChar( keyLetters[ key ].charAt( keyIndex ) );
			}

			// The time is read again after the edit, so the 800 ms window is measured from the end
			// of handling this key.
			lastKeyTime = System.currentTimeMillis();
			lastKey = key;
			return true;
		} else if ( keyCode > 32 && keyCode != '*' ) {
			// other printable keys are added as they are
			if ( length >= buffer.length ) {
				return true;
			}
			// Codes above 32 that are not digits are appended as characters; space and the star
			// are not.
			appendChar( (char) keyCode );
			return true;
		} else if ( keyCode == '*' ) {
			// The star key is consumed and does nothing.
			return true;
		}

		// LEFT or a backspace code removes one character. On an empty bar it closes the search
		// instead.
		if ( action == Canvas.LEFT || keyCode == -8
				|| keyCode == 8 ) {
			// LEFT game action or a backspace key deletes
			if ( length <= 0 ) {
				// empty, so clean search
				clearSearch();
			} else {
				deleteChar();
				// the next digit starts a new character instead of cycling the deleted one
				lastKey = -1;
			}
			return true;
		} else if ( action == Canvas.RIGHT ) {
			// RIGHT game action opens the edit dialog
			openSearchDialog();
			return true;
		} else {
			return false;
		}
	}

	// is the search visible?
	public static boolean isSearchActive() {
		// Reports false while the canvas is not displayed or its current screen is busy.
		if ( !CanvasScreen.instance.isDisplayed()
				|| CanvasScreen.instance.currentScreen.isBusy() ) {
			return false;
		}
		return true;
	}

	private void openSearchDialog() {
		// The edited text comes back through deliver, because this field is the dialog's result
		// callback.
		new EditTextBox( Strings.lookup( "Search" ), getText(), buffer.length,
				0 ).setResultCallback( this );
	}

	private void deleteChar() {
		if ( length < 0 ) {
			return;
		}
		--length;
		CanvasScreen.instance.requestRepaint();
		refresh();
	}

	private void appendChar( char ch ) {
		buffer[ length++ ] = ch;
		CanvasScreen.instance.requestRepaint();
		refresh();
	}

	private void replaceLastChar( char ch ) {
		buffer[ length - 1 ] = ch;
		CanvasScreen.instance.requestRepaint();
		refresh();
	}

	public final void deliver( String text, Object tag ) {
		// Text longer than the buffer is cut to its first 100 characters. The tag is not used.
		length = Math.min( text.length(), buffer.length );
		text.getChars( 0, this.length, buffer, 0 );
		CanvasScreen.instance.requestRepaint();
		refresh();
	}

	private String getText() {
		return String.valueOf( this.buffer, 0, this.length );
	}

	public final void clear() {
		// Zeroes the whole buffer and sets length to 0, but only calls refresh and requests no
		// repaint.
		for ( int i = 0; i < buffer.length; ++i ) {
			buffer[ i ] = 0;
		}
		length = 0;
		refresh();
	}

	private void setCountLabel( int count ) {
		// Example: 7 gives "[7]". Any negative count gives null, which hides the label.
		this.countLabel = count < 0 ? null : "[" + String.valueOf( count ) + "]";
	}

	private void refresh() {
		// Only a screen that reports isSearchable is filtered. The label is rebuilt when the match
		// count changes or no label exists yet.
		CanvasScreen parent = CanvasScreen.instance.currentScreen;
		if ( parent != null && parent.isSearchable() ) {
			int oldCount = parent.getMatchCount();
			parent.applySearch( getText() );
			int newCount = parent.getMatchCount();
			if ( newCount != oldCount || StringUtil.isEmpty( countLabel ) ) {
				setCountLabel( newCount );
			}
		}
	}

	public final void paint( Graphics g ) {
		CanvasScreen parent = CanvasScreen.instance.currentScreen;
		// Fills in a missing count label at paint time, so a count shows even before the first
		// edit.
		if ( parent != null && StringUtil.isEmpty( countLabel ) ) {
			setCountLabel( parent.getMatchCount() );
		}
		// The bar covers the form's title, where a tap opens the editor (handlePointer), so the
		// rows it filters stay in view.
		int y = 0;
		int fillWidth = getScreenWidth();
		// always use white background
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, y, fillWidth, height + 1 );
		int x = 0;
		g.setColor( ThemeColors.listBgColor );
		g.drawString( searchLabel, x, y + UiAssets.baselineOffset, 0 );
		int keyTextX = x + UiAssets.baseFont.stringWidth( searchLabel );
		if ( length >= 0 ) {
			g.setColor( ThemeColors.listTitleColor );
			int searchTextWidth = fillWidth - keyTextX - 2 - 1;
			int titleWidth;
			// Example: with 50 px free, 12 characters of 6 px each (72 px) do not fit. Walking
			// back from the end, the sum passes 50 at index 3 (54 px), so offset becomes 4 and the
			// last 8 characters (48 px) are drawn.
			if ( ( titleWidth = UiAssets.baseFont.charsWidth( buffer, 0, length ) ) > searchTextWidth ) {
				// text too wide: show only its end
				int offset = length - 1;
				int keyWidth = 0;
				while ( offset >= 0 ) {
					keyWidth += UiAssets.baseFont.charWidth( buffer[ offset ] );
					if ( keyWidth > searchTextWidth ) {
						++offset;
						break;
					}
					--offset;
				}
				g.drawChars( buffer, offset, length - offset, keyTextX, y
						+ UiAssets.baselineOffset, 0 );
				titleWidth = searchTextWidth;
			} else {
				g.drawChars( buffer, 0, length, keyTextX, y
						+ UiAssets.baselineOffset, 0 );
			}
			// Moves keyTextX past the text drawn, so the cursor line lands right after it.
			keyTextX += titleWidth;
		}
		if ( cursorVisible ) {
			g.setColor( ThemeColors.listAltTextColor );
			g.drawLine( keyTextX, y, keyTextX,
					y + UiAssets.fontHeight );
		}
		String countText;
		if ( !StringUtil.isEmpty( countText = this.countLabel ) ) {
			// The count is drawn in green, right-aligned to the screen edge.
			g.setColor( 0x008800 );
			g.drawString( countText,
					fillWidth - UiAssets.baseFont.stringWidth( countText ),
					y + UiAssets.baselineOffset, 0 );
		}
	}

	static {
		MultiME.classLoaded( "SearchField" );
		height = UiAssets.fontHeight;
		keyLetters = new String[] { " 0", ".@1", "abc2", "def3", "ghi4",
				"jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
		searchLabel = Strings.lookup( "Search" ) + ": ";
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "SearchField" );
		height = UiAssets.fontHeight;
		keyLetters = new String[] { " 0", ".@1", "abc2", "def3", "ghi4",
				"jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
		searchLabel = Strings.lookup( "Search" ) + ": ";
	}

	public static void staticSuperCleaningRoutine() {
		height = 0;
	}
}
