package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The open conversations in the order they were opened; the chat screen switches between them
 * with LEFT/RIGHT and its icon strip.
 */
public final class ChatManager {
	private static ChatManager instance;
	private Vector sessions = new Vector();

	static {
		MultiME.classLoaded("ChatManager");
	}

	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	public final synchronized void addSession(ChatSession session) {
		if (!sessions.contains(session)) {
			sessions.addElement(session);
		}
	}

	public final synchronized void removeSession(ChatSession session) {
		sessions.removeElement(session);
	}

	public final synchronized int indexOf(ChatSession session) {
		return sessions.indexOf(session);
	}

	public final synchronized int getSessionCount() {
		return sessions.size();
	}

	public final synchronized ChatSession getSession(int index) {
		return (ChatSession) sessions.elementAt(index);
	}

	/**
	 * Shows conversation index (wrapped round the ends) in place of from, so Back still leads
	 * where it led from there; direction 1 slides forward, 2 back.
	 */
	public final void switchTo(int index, ChatScreen from, int direction) {
		ChatScreen to;
		synchronized (this) {
			int count = sessions.size();
			if (count == 0) {
				return;
			}
			to = getSession((index % count + count) % count).view;
		}
		if (to != from && CanvasScreen.instance != null) {
			to.previous = from.previous;
			CanvasScreen.instance.switchScreen(to, direction);
		}
	}

	/** The signed-in contact list's online entry for contact's user, or null. */
	public final ChatEntry lookupContact(ChatEntry contact) {
		ChatComponent chat = ChatComponent.instance;
		ChatEntry known = chat == null ? null : chat.findContact(contact.getStringProperty((byte) 0));
		return known != null && known.isOnline() ? known : null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatManager");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
