package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The conversation entries (ChatEntry) the chat service knows, found again by a probe with the
 * same user and attachment; an entry's handle is its open ChatSession. The community's rooms
 * (ChatRoom, found by id) are entries too, and a room's conversation entry has the room as its
 * attachment.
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

	/** The entry matching probe (ChatEntry.isSame), or null. */
	public final synchronized Object find(ChatEntry probe) {
		for (int i = 0; i < entries.size(); i++) {
			Object entry = entries.elementAt(i);
			if (entry instanceof ChatEntry && ((ChatEntry) entry).isSame(probe)) {
				return entry;
			}
		}
		return null;
	}

	public final synchronized void add(ChatEntry entry) {
		if (!entries.contains(entry)) {
			entries.addElement(entry);
		}
	}

	public final synchronized void remove(Object entry) {
		entries.removeElement(entry);
		if (entry instanceof ChatEntry && ((ChatEntry) entry).attachment instanceof ChatRoom) {
			// the room's conversation is over: a later line opens a new one
			((ChatRoom) ((ChatEntry) entry).attachment).view = null;
		}
	}

	/** The room with id, or null. */
	public final synchronized ChatRoom find(int id) {
		for (int i = 0; i < entries.size(); i++) {
			Object entry = entries.elementAt(i);
			if (entry instanceof ChatRoom && ((ChatRoom) entry).id == id) {
				return (ChatRoom) entry;
			}
		}
		return null;
	}

	public final void add(ChatRoom room) {
		synchronized (this) {
			if (!entries.contains(room)) {
				entries.addElement(room);
			}
		}
		RoomManager.getInstance().listRooms();
	}

	/** The rooms, in the order they came. */
	public final synchronized Vector getRooms() {
		Vector rooms = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			if (entries.elementAt(i) instanceof ChatRoom) {
				rooms.addElement(entries.elementAt(i));
			}
		}
		return rooms;
	}

	/**
	 * Opens the room's conversation (an entry without user name, the room as attachment), shown
	 * when visible, with the room's commands in its "More" menu. Without the chat service the view
	 * stays null.
	 */
	public final void attach(ChatRoom room, boolean visible) {
		ChatInterface chat = (ChatInterface) ServiceLocator.lookup("ChatInterface");
		if (chat == null) {
			return;
		}
		Object known = room.view;
		room.view = chat.openChat("", room.title, visible, room);
		chat.setItems(room.view, room.commands);
		if (visible && known != null) {
			chat.setVisible(room.view, true);
		}
	}

	/** The community starts: no rooms yet. */
	public static void load() {
		unload();
	}

	/** The community stops: its rooms are forgotten. */
	public static synchronized void unload() {
		Vector rooms = getInstance().getRooms();
		for (int i = 0; i < rooms.size(); i++) {
			instance.entries.removeElement(rooms.elementAt(i));
		}
	}

	/** A conversation screen is the one shown. */
	public final boolean isShowing() {
		return CanvasScreen.instance != null && CanvasScreen.instance.currentScreen instanceof ChatScreen;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatRegistry");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
