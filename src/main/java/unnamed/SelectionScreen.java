package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Chooser: lists the given items; the one chosen with FIRE or a tap goes back to the parent
 * (ChoiceListener.onChosen) and the chooser closes. Back closes it with nothing chosen.
 */
public final class SelectionScreen extends BaseForm {
	static {
		MultiME.classLoaded("SelectionScreen");
	}

	private ChoiceListener parent;

	/** The flags are kept for the choosers that need them; a plain chooser ignores them. */
	public SelectionScreen(ChoiceListener parent, String title, Vector choices, boolean flag1, boolean flag2) {
		this(parent, title, choices, flag1, flag2, 0, false);
	}

	public SelectionScreen(ChoiceListener parent, String title, Vector choices, boolean flag1, boolean flag2,
			int initialIndex, boolean flag3) {
		super(title, null, false);
		this.parent = parent;
		for (int i = 0; i < choices.size(); i++) {
			BaseItem item = (BaseItem) choices.elementAt(i);
			item.form = this;
			addItem(item);
		}
		if (initialIndex >= 0 && initialIndex < items.size()) {
			showItem((BaseItem) items.elementAt(initialIndex));
		}
	}

	public final boolean onItemActivated(BaseItem item) {
		Vector chosen = new Vector();
		chosen.addElement(item);
		close();
		parent.onChosen(chosen);
		return true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SelectionScreen");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
