package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The common phrases an editor can insert. Each phrase is offered as a Smiley whose code is the
 * phrase, so the editor inserts it as it inserts a smiley.
 */
public final class Phrases {
	static {
		MultiME.classLoaded("Phrases");
	}

	public static Vector phrases = new Vector();

	public static boolean isEnabled() {
		return !phrases.isEmpty();
	}

	public static void showPicker(ChoiceListener parent) {
		Vector items = new Vector();
		for (int i = 0; i < phrases.size(); i++) {
			items.addElement(new Smiley((String) phrases.elementAt(i), null, 0, 0, 0, 0));
		}
		new SelectionScreen(parent, Strings.lookup("Common phrases"), items, false, false).show();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Phrases");
		phrases = new Vector();
	}

	public static void staticSuperCleaningRoutine() {
		phrases = null;
	}
}
