package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The conversation entries (DataItem) the chat service knows, found again by a probe with the
 * same user and attachment; an entry's handle is its open ChatSession. Rooms are entries too:
 * their attachment is the room.
 */
public final class ChatRegistry {
	private static ChatRegistry instance;
	public Vector entries = new Vector();

	static {
		MultiME.classLoaded("ChatRegistry");
	}

	public static synchronized ChatRegistry getInstance() {
		if (instance == null) {
			instance = new ChatRegistry();
		}
		return instance;
	}

	/** The entry matching probe (DataItem.isSame), or null. */
	public final synchronized Object find(DataItem probe) {
		for (int i = 0; i < entries.size(); i++) {
			Object entry = entries.elementAt(i);
			if (entry instanceof DataItem && ((DataItem) entry).isSame(probe)) {
				return entry;
			}
		}
		return null;
	}

	public final synchronized void add(DataItem entry) {
		if (!entries.contains(entry)) {
			entries.addElement(entry);
		}
	}

	public final synchronized void remove(Object entry) {
		entries.removeElement(entry);
	}

	/** A conversation screen is the one shown. */
	public final boolean isShowing() {
		return AppState.instance != null && AppState.instance.currentScreen instanceof ChatScreen;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatRegistry");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
