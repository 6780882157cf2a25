package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * One open conversation: the handle ChatInterface gives out. It holds the contact's entry, its
 * ChatScreen (view), the last line for the home summary, and sends the user's lines and pictures.
 */
public final class ChatSession {
	public ChatEntry contact;
	public ChatScreen view;
	/** Lines not yet shown; Back on an untouched conversation drops them. */
	public Vector pendingMessages = new Vector();
	public String lastMessage = "";
	public long lastTime;
	private boolean unread;
	private Image image;

	static {
		MultiME.classLoaded("ChatSession");
	}

	/** Opens the conversation of entry (its handle becomes this); shown at once when field 1 is 1. */
	public ChatSession(ChatEntry entry) {
		contact = entry;
		entry.handle = this;
		if (ChatComponent.instance != null && entry.presence == null && !entry.isChatRoom()) {
			entry.presence = ChatComponent.instance.account;
		}
		if (entry.isChatRoom() || ChatManager.getInstance().lookupContact(entry) != null) {
			entry.setByte((byte) 2, (byte) 1);
		}
		view = new ChatScreen(this);
		view.setTitleImage(getIcon());
		ChatManager.getInstance().addSession(this);
		ChatNotifier.getInstance().addChat(this);
		if (entry.getByte((byte) 1) == 1) {
			open();
		}
	}

	public final void open() {
		view.show();
	}

	/** A line of the peer; in a room "member TAB text", the member's name shown before it. */
	public final void appendText(String text) {
		int tab = contact.isChatRoom() ? text.indexOf('\t') : -1;
		if (tab > 0) {
			appendNamedText(text.substring(0, tab) + ": ", text.substring(tab + 1));
			return;
		}
		view.showLine(contact, text);
		noteLine(text);
	}

	/** A line of a room member (name) or of the peer (null name). */
	public final void appendNamedText(String name, String text) {
		view.showLine(name == null ? (Object) contact : name, text);
		noteLine(text);
	}

	/** A line of the service itself. */
	public final void appendServiceText(String text) {
		view.showLine(ChatScreen.systemMarker, text);
	}

	/** A line without prefix in the given colour. */
	public final void appendStyledText(String text, int color) {
		view.showLine(null, text, color);
	}

	/** A picture in the conversation: the peer's (fromPeer) or the user's own. */
	public final void setImage(Image picture, boolean fromPeer) {
		if (picture == null) {
			return;
		}
		image = picture;
		view.showLine(fromPeer ? (Object) contact : "", "");
		int width = Math.min(picture.getWidth(), view.getContentWidth());
		view.addItem(new ImageItem(view, "", picture, 3, null, false, 0, 0, width, picture.getHeight()));
		if (fromPeer) {
			noteLine(Strings.lookup("Picture"));
		}
	}

	public final Image getImage() {
		return image;
	}

	private void noteLine(String text) {
		lastMessage = text;
		lastTime = System.currentTimeMillis();
		if (!view.isVisible()) {
			setUnread(true);
		}
		ChatNotifier.getInstance().notifyChat(this);
	}

	/** The user's line to the peer, or to the room. */
	public final void sendText(String text) {
		if (contact.attachment instanceof ChatRoom) {
			((ChatRoom) contact.attachment).send((byte) 0, StringUtil.toBytes(text));
			return;
		}
		Vector ids = new Vector();
		ids.addElement(ChatComponent.instance.account);
		ids.addElement(contact);
		ids.addElement(text);
		ChatComponent.send((byte) 1, ids);
	}

	/** The user's picture to the peer; shown in the conversation too. */
	public final void sendPicture(byte[] data, Image picture) {
		if (contact.attachment instanceof ChatRoom) {
			((ChatRoom) contact.attachment).send((byte) 2, data);
			setImage(picture, false);
			return;
		}
		ChatEntry to = new ChatEntry();
		to.setString((byte) 0, contact.getStringProperty((byte) 0));
		to.setBytes((byte) 4, data);
		Vector ids = new Vector();
		ids.addElement(new DataValue(to));
		ChatComponent.send((byte) 11, ids);
		setImage(picture, false);
	}

	public final void setVisible(boolean visible) {
		if (visible) {
			open();
		} else {
			view.close();
		}
	}

	public final void setUnread(boolean unread) {
		this.unread = unread;
		view.setTitleImage(getIcon());
		ChatNotifier.getInstance().refresh();
	}

	/** The message icon while unread, else the contact icon, grey while the peer is offline. */
	public final Image getIcon() {
		if (unread) {
			return UiAssets.loadImage(UiAssets.messageKey);
		}
		if (view != null && !view.peerOnline) {
			return UiAssets.getGrayscaleImage(UiAssets.contactKey);
		}
		return UiAssets.loadImage(contact.isChatRoom() ? UiAssets.chatRoomKey : UiAssets.contactKey);
	}

	public final void refresh() {
		view.refreshView();
		ChatNotifier.getInstance().notifyChat(this);
	}

	/** Ends the conversation from outside: its screen closes and the session goes. */
	public final void close() {
		view.forceClose = true;
		if (view.isVisible()) {
			view.handleBack();
		} else {
			end();
			ChatManager.getInstance().removeSession(this);
			release();
		}
	}

	/** The conversation is over for the user: nothing more is shown in it. */
	public final void end() {
		pendingMessages.removeAllElements();
	}

	/** Forgets the conversation: the next openChat of its entry starts a new one. */
	public final void release() {
		contact.handle = null;
		ChatRegistry.getInstance().remove(contact);
		ChatNotifier.getInstance().removeChat(this);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatSession");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
