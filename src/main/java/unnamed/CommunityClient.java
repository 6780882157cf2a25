package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * The community's requests to the server (type 14, CommunityComponent.send): kind 2 asks for the user's
 * rooms (the server describes each in a type-3 line), kind 11 for the members of a room (the
 * server answers with kind 11 under the request's key, and again whenever they change). While it
 * is open, the community's service is registered ("CommunityInterface", "mochatroom:" URLs).
 */
public final class CommunityClient {
	private static CommunityClient instance;
	/** What each request was about (its context), by request key. */
	private Hashtable contexts = new Hashtable();

	static {
		MultiME.classLoaded("CommunityClient");
	}

	public static synchronized CommunityClient getInstance() {
		if (instance == null) {
			instance = new CommunityClient();
		}
		return instance;
	}

	public static synchronized void open() {
		getInstance();
		ServiceLocator.register(RoomManager.getInstance());
		BaseForm.addUrlHandler("mochatroom", RoomManager.getInstance());
	}

	public static synchronized void close() {
		ServiceLocator.unregister(RoomManager.getInstance());
		BaseForm.removeUrlHandler("mochatroom", RoomManager.getInstance());
		instance = null;
	}

	public final void requestList() {
		CommunityComponent.send((byte) 2, null, null, 0);
	}

	public static void sendRequest(byte kind, Vector ids, long key, int mode, Object context) {
		String name = String.valueOf(key);
		getInstance().contexts.put(name, context);
		CommunityComponent.send(kind, ids, name, mode);
	}

	/** The members (kind 11) of the room asked about under key; its member list shows them. */
	public final void handleReply(String key, Vector peers) {
		Object room = key == null ? null : contexts.get(key);
		if (room instanceof ChatRoom) {
			((ChatRoom) room).peers = peers;
			PeerListScreen list = PeerListScreen.instance;
			if (list != null && list.room == room) {
				list.setRoom((ChatRoom) room);
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CommunityClient");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
