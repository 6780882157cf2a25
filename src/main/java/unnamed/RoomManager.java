package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The community's service ("CommunityInterface") and its "mochatroom:" URLs: ShowRooms lists the
 * rooms, JoinRoom?id=N opens a room's conversation, ShowPeerList its members. Other actions (a
 * member's, a room's command) are pages of the server, opened in the room's web window;
 * SendPicture is the chat screen's own.
 */
public final class RoomManager implements CommunityService, UrlHandler {
	private static RoomManager instance;
	private BaseForm roomList;

	static {
		MultiME.classLoaded("RoomManager");
	}

	public static synchronized RoomManager getInstance() {
		if (instance == null) {
			instance = new RoomManager();
		}
		return instance;
	}

	public final String getName() {
		return "CommunityInterface";
	}

	public final void showMembers(Object room) {
		PeerListScreen list = PeerListScreen.getInstance();
		list.setRoom((ChatRoom) room);
		list.show();
	}

	public final void runCommand(Object room, String action) {
		handleAction((ChatRoom) room, action);
	}

	public final void handleAction(ChatRoom room, String action) {
		if (StringUtil.startsWith(action, "mochatroom:ShowPeerList")) {
			showMembers(room);
		} else if (!StringUtil.startsWith(action, "mochatroom:SendPicture")) {
			WebApi web = (WebApi) ServiceLocator.lookup("WebInterface");
			if (web != null) {
				room.browser = web.openUrl(room.browser, action);
			}
		}
	}

	/** False for the URLs that are the server's pages. */
	public final boolean handleUrl(String url) {
		if (StringUtil.startsWith(url, "mochatroom:ShowRooms")) {
			CommunityComponent.getInstance().open();
			return true;
		}
		if (StringUtil.startsWith(url, "mochatroom:JoinRoom?id=")) {
			ChatRoom room = ChatRegistry.getInstance().find(StringUtil.parseInt(url.substring(23), 10, -1));
			if (room != null) {
				ChatRegistry.getInstance().attach(room, true);
			}
			return true;
		}
		return false;
	}

	/** The room list; the rooms are asked for again. */
	public final void showRooms() {
		if (roomList == null) {
			roomList = new BaseForm(Strings.lookup("Chat rooms"), UiAssets.loadImage(UiAssets.chatRoomKey), false);
		}
		listRooms();
		roomList.show();
		CommunityComponent.getInstance().refresh();
	}

	/** Fills the room list (once shown): a row per room, opening its conversation. */
	public final void listRooms() {
		BaseForm form = roomList;
		if (form == null) {
			return;
		}
		Vector rooms = ChatRegistry.getInstance().getRooms();
		synchronized (form.items) {
			form.clear();
			for (int i = 0; i < rooms.size(); i++) {
				ChatRoom room = (ChatRoom) rooms.elementAt(i);
				EntryItem row = new EntryItem(form, room.title, room.status, null, 2, UiAssets.loadImage(UiAssets.chatRoomKey), null);
				row.setAction("mochatroom:JoinRoom?id=" + room.id);
				form.addItem(row);
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("RoomManager");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
