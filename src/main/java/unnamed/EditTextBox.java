/*
 * An LCDUI text editor screen that remembers the displayable it replaced and returns to it on OK
 * or Back; on OK it also hands the text and callbackData to resultCallback. setResultCallback is
 * the entry point: it stores the listener and shows the editor through showEditor. The Smileys and
 * Phrases pickers take the display and come back through onChosen. onChosen inserts at the caret
 * saved when the picker was opened. The static clipboard is shared by every instance, and Copy and
 * Paste work through it.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import multime.MultiME;

public final class EditTextBox extends TextBox implements CommandListener, Displayable2, ChoiceListener { 
	/**
	 * Shared by all editors. It is reset to null by the static initializer and by both static
	 * routines.
	 */
	public static String clipboard;
	public Command okCommand, backCommand, copyCommand, pasteCommand, clearCommand, smileysCommand, phrasesCommand;
	public Object previousDisplayable;
	public TextListener resultCallback;
	private Ticker ticker;
	/**
	 * -1 means no caret is saved; insertText treats any negative position as the end of the text.
	 */
	private int caretPosition = -1;
	/**
	 * Returned untouched as the second argument of resultCallback.deliver.
	 */
	public Object callbackData;
	public EditTextBox(String title, String text, int maxSize) {
		this(title, text, maxSize, 0);
	}

	public EditTextBox(String title, String text, int maxSize, int constraints) {
		this(title, text, maxSize, constraints, null);
	}

	public EditTextBox(String title, String text, int maxSize, int constraints, 
			Object data) {
		super(title, text, maxSize, constraints);
		callbackData = data;
		// The priorities 0 to 6 set the order in which the device lists the commands.
		okCommand = new Command(Strings.lookup("OK"),
				Command.OK, 0);
		smileysCommand = new Command(Strings.lookup("Smileys"),
				Command.SCREEN, 1);
		phrasesCommand = new Command(Strings.lookup("Common phrases"),
				Command.SCREEN, 2);
		copyCommand = new Command(Strings.lookup("Copy"), Command.SCREEN, 3);
		pasteCommand = new Command(Strings.lookup("Paste"),
				Command.SCREEN, 4);
		clearCommand = new Command(Strings.lookup("Clear"),
				Command.SCREEN, 5);
		backCommand = new Command(Strings.lookup("Back"),
				Command.SCREEN, 6);
		this.addCommand(this.okCommand);
		this.addCommand(this.backCommand);
		// no copying out of password fields
		if ((constraints & TextField.PASSWORD) == 0)
			this.addCommand(this.copyCommand);
		// Paste is offered only if the clipboard held text when this editor was built; a later
		// Copy adds it.
		if (StringUtil.isEmpty(clipboard) == false)
			this.addCommand(this.pasteCommand);
		this.addCommand(this.clearCommand);
		this.setCommandListener(this);
	}

	/**
	 * Returns this so calls can be chained. Removing a command that was never added has no effect
	 * in LCDUI, so hiding is harmless when nothing is shown.
	 */
	public final EditTextBox setExtraCommandsVisible(boolean visible) {
		if (visible) {
			this.addCommand(this.smileysCommand);
			if (Phrases.isEnabled())
				this.addCommand(this.phrasesCommand);
		}
		else {
			this.removeCommand(this.smileysCommand);
			this.removeCommand(this.phrasesCommand);
		}
		return this;
	}

	public static void setClipboard(String text) {
		clipboard = text;
	}

	public final void commandAction(Command command, Displayable displayable) {
		// If MultiME.previewCommandAction returns true, the command is handled there and nothing
		// below runs.
		if (!MultiME.previewCommandAction(this, command, displayable)) {
			BaseForm formprev;
			if (command == this.okCommand) {
				// The previous form is set inactive while the display is restored and the callback
				// runs, then set active again.
				if ((formprev = DataIO.asBaseForm(this.previousDisplayable)) != null)
					formprev.setActive(false);
				this.restorePreviousDisplayable();
				this.resultCallback.deliver(this.getString(),
						this.callbackData);
				// The listener is dropped after a single delivery.
				this.resultCallback = null;
				if (formprev != null)
					formprev.setActive(true);
				return;
			}
			if (command == this.backCommand) {
				// Back returns to the previous screen without calling the listener, so the typed
				// text is discarded.
				this.restorePreviousDisplayable();
				return;
			}
else {
				if (command == this.copyCommand) {
					// Copying an empty box leaves the clipboard as it was.
					if (!StringUtil.isEmpty(this.getString())) {
						clipboard = StringUtil.nullToEmpty(this.getString());
						if (!StringUtil.isEmpty(clipboard)) {
							this.addCommand(this.pasteCommand);
							return;
						}
					}
					return;
				}
else {
					if (command == this.pasteCommand) {
						// insertText clamps the caret, so an unknown caret appends at the end.
						this.insertText(StringUtil.nullToEmpty(clipboard),
								this.getCaretPosition());
						return;
					}
else {
						if (command == this.clearCommand) {
							// Setting null empties the box in LCDUI.
							this.setString(null);
							return;
						}
						else {
							if (command == this.smileysCommand) {
								// The caret is saved before the picker takes the screen, because
								// onChosen runs later and needs it.
								this.caretPosition = this.getCaretPosition();
								Smiley.showPicker(this);
								return;
							}
else {
								if (command == this.phrasesCommand) {
									// Uses the same caret bookkeeping and the same onChosen return
									// path as the smiley picker.
									this.caretPosition = this.getCaretPosition();
									Phrases.showPicker(this);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Position 2 in "abcd" with "X" gives "ab" + "X" + "cd" = "abXcd". A position of 4, 9 or -1
	 * appends, giving "abcdX". setString throws if the result exceeds the box's maximum size, and
	 * onChosen relies on this.
	 */
	private void insertText(String insertion,
			int position) {
		String text, tail;
		text = StringUtil.nullToEmpty(this.getString());
		if (position < 0 || position >= text.length())
			position = text.length();
		if (position != text.length()) {
			insertion = (new StringBuffer()).append(text.substring(0, position)).append(insertion).toString();
			tail = text.substring(position);
		}
		else {
			tail = insertion;
			insertion = text;
		}
		this.setString((new StringBuffer()).append(insertion).append(tail).toString());
	}

	/**
	 * Only the first chosen item is used, and it is cast to Smiley.
	 */
	public final void onChosen(Vector items) {
		// The picker took the display; the editor comes back with the choice.
		this.showEditor();
		if (items.isEmpty())
			return;
		Smiley smiley = (Smiley)items.elementAt(0);
		try {
			// If the insert throws, for example because the text would be too long, caretPosition
			// keeps its saved value. The fallback then inserts at the end with TextBox.insert; a
			// second failure is only logged.
			this.insertText(smiley.code, this.caretPosition);
			this.caretPosition = -1;
		}
		catch (Exception e) {
			MORANGE.instance.logger.log((new StringBuffer()).append("TTB1: ").append(e).toString());
			try {
				this.insert(smiley.code,
						this.size());
			}
			catch (Exception e1) {
				MORANGE.instance.logger.log((new StringBuffer()).append("TTB2: ").append(e1).toString());
			}
		}
	}

	public final synchronized void setTickerText(String text) {
		// An empty or null text removes the ticker. Otherwise an existing ticker is reused and
		// only its text is changed.
		if (StringUtil.isEmpty(text)) {
			this.ticker = null;
			super.setTicker(null);
		}
		else if (this.ticker == null)
			super.setTicker(this.ticker = new Ticker(text));
		else
			this.ticker.setString(text);
		return;
	}

	public final void setResultCallback(TextListener callback) {
		this.resultCallback = callback;
		this.showEditor();
	}

	private void showEditor() {
        Displayable current;
        // Does nothing if the editor is already showing, so previousDisplayable is not overwritten
        // with itself.
        if ((current = MORANGE.instance.display.getCurrent()) != this)
        {
		this.previousDisplayable = current;
		// If the screen host is current, the canvas screen it is showing is saved instead, so
		// restore can switch back to that exact screen.
		if (this.previousDisplayable instanceof ScreenHost)
			this.previousDisplayable = CanvasScreen.instance
					.currentScreen;
		 MORANGE.instance.display.setCurrent(this);
        }
	}

	private void restorePreviousDisplayable() {
		// Every exit from the editor clears the ticker.
		super.setTicker(null);
		this.ticker = null;
		// A saved CanvasScreen is restored into the singleton, which is then shown. A non-Displayable
		// target falls back to the screen host.
		if (this.previousDisplayable instanceof CanvasScreen) {
			CanvasScreen.instance.switchScreen((CanvasScreen)this.previousDisplayable, 0);
			 MORANGE.instance.display.setCurrent(CanvasScreen.instance);
		}
		else
		if (this.previousDisplayable instanceof Displayable)
			 MORANGE.instance.display.setCurrent((Displayable)this.previousDisplayable);
		else
			 MORANGE.instance.display.setCurrent(CanvasScreen.instance);
		// Dropped once it has been restored.
		this.previousDisplayable = null;
	}

    static {
        MultiME.classLoaded("EditTextBox");
        EditTextBox.clipboard = null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("EditTextBox");
        clipboard = null;
    }

    public static void staticSuperCleaningRoutine() {
        clipboard = null;
    }
}
