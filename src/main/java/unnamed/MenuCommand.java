package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Command of the in-canvas menus and dialog boxes, carrying a kind and a payload. Kinds the
 * dialogs answer with: 1 OK, 2 yes, 3 no, 4 cancel (of a progress box); 0 is a plain entry.
 */
public class MenuCommand extends Command {
	static {
		MultiME.classLoaded("MenuCommand");
	}

	public int kind;
	public Object payload;
	/** The text shown; it can be changed after the command is made. */
	public String label;
	/** The button picture of the entry (AudioRecorder's prompts), or null. */
	public Image icon;

	/** The shared Cancel entry of menus and dialog boxes. */
	public static MenuCommand cancelCommand = new MenuCommand(0, Strings.lookup("Cancel"), Command.CANCEL, 1000, null);
	/** The commands of a submenu (the chat screen's "More"), or null. */
	public Vector subCommands;

	public MenuCommand(int kind, String label, int type, int priority, Object payload) {
		super(label, type, priority);
		this.kind = kind;
		this.label = label;
		this.payload = payload;
	}

	public final void addSubCommand(Command command) {
		if (subCommands == null) {
			subCommands = new Vector();
		}
		subCommands.addElement(command);
	}

	public final void clearSubCommands() {
		subCommands = null;
	}

	public final boolean hasSubCommands() {
		return subCommands != null && !subCommands.isEmpty();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("MenuCommand");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
