package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * A chat room of the community (packet type 14). The server describes it
 * in a type-3 line as TAB-separated name=value pairs: id, title, status, and commands (label|url
 * pairs, the room's "More" menu); a kind-9 update (int id, byte count) gives the number of members
 * online. view is the handle of its conversation (ChatInterface), browser the web window of the
 * pages its actions open.
 */
public final class ChatRoom {
	static {
		MultiME.classLoaded("ChatRoom");
	}

	public int id;
	/** The members online. */
	public int onlineCount;
	public Object view;
	public Object browser;
	public String title = "";
	public String status = "";
	/** The room's commands: MenuCommands whose payload is a mochatroom: URL. */
	public Vector commands = new Vector();
	/** The members (ChatRoomPeer) as the server last listed them. */
	public Vector peers = new Vector();

	public ChatRoom(String description) {
		Hashtable params = new Hashtable();
		StringUtil.parseParams(description, params, "\t");
		id = StringUtil.parseInt((String) params.get("id"), 10, 0);
		title = StringUtil.nullToEmpty((String) params.get("title"));
		status = StringUtil.nullToEmpty((String) params.get("status"));
		String[] parts = StringUtil.split((String) params.get("commands"), "|");
		for (int i = 0; i + 1 < parts.length; i += 2) {
			commands.addElement(new MenuCommand(0, parts[i], Command.SCREEN, 10 + i, parts[i + 1]));
		}
	}

	public ChatRoom(InputStream in) throws IOException {
		id = DataIO.readInt(in);
		onlineCount = in.read();
	}

	/** Takes a newer description of the room; its conversation gets the new commands. */
	public void merge(ChatRoom newer) {
		title = newer.title;
		status = newer.status;
		commands = newer.commands;
		ChatInterface chat = (ChatInterface) ServiceLocator.lookup("ChatInterface");
		if (view != null && chat != null) {
			chat.setItems(view, commands);
		}
		RoomManager.getInstance().listRooms();
	}

	/** The line an update shows in the conversation. */
	public String getText() {
		return StringUtil.replace(Strings.lookup("%N% online"), "%N%", String.valueOf(onlineCount));
	}

	public Vector getPeers() {
		return peers;
	}

	/** Sends a line (type 0, its text) or a picture (type 2, its bytes) to the room. */
	public void send(byte type, byte[] data) {
		Vector values = new Vector();
		values.addElement(new Integer(id));
		values.addElement(new Byte(type));
		values.addElement(data);
		CommunityComponent.send((byte) 1, values, null, 0);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatRoom");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
