package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The chat component (morange.component.chat.I): the service, the processor of the chat packets
 * (ChatPacket under packet type CHAT_TYPE) and the main screen, which lists the user's chat
 * contacts with their presence. Signing in to chat (kind 6) brings the contacts; it happens at
 * login when autoLogin is on, else when the main screen is first shown.
 */
public final class ChatComponent extends BaseForm implements Service, ValueReader {
	/** The packet type of the chat packets; the stand-in server's ChatService uses the same. */
	public static final int CHAT_TYPE = 17;
	public static boolean autoLogin = true;
	public static boolean saveHistory = true;
	public static String autoLoginKey = "IM_AUTO_LOGIN";
	public static String saveHistoryKey = "IM_SAVE_HISTORY";
	/** The "Add a new chat account" entry of the account list. */
	public static AddAccountEntry addAccountEntry;
	public static ChatComponent instance;

	/** The user's chat account; its state is 2 while signed in. */
	public ChatEntry account = new ChatEntry();
	/** The contacts (ChatEntry) as the server listed them. */
	public Vector contacts = new Vector();
	public Byte messageType;
	private BaseForm accountList;

	static {
		MultiME.classLoaded("ChatComponent");
	}

	private ChatComponent() {
		super(Strings.lookup("Chat"), UiAssets.loadImage(UiAssets.chatKey), false);
		autoLogin = !"0".equals(Config.get(autoLoginKey));
		saveHistory = !"0".equals(Config.get(saveHistoryKey));
		addAccountEntry = new AddAccountEntry();
		// The common phrases are the strings Phrase1, Phrase2 ... of the language file.
		for (int i = 1; Phrases.phrases.size() < i && !("Phrase" + i).equals(Strings.lookup("Phrase" + i)); i++) {
			Phrases.phrases.addElement(Strings.lookup("Phrase" + i));
		}
		addLine(Strings.lookup("Loading"));
	}

	public static synchronized ChatComponent getInstance() {
		if (instance == null) {
			instance = new ChatComponent();
		}
		return instance;
	}

	/** Brings the component up: the chat service, its packet processor and its settings link. */
	public static Service load() {
		ChatComponent chat = getInstance();
		ChatInterface.register();
		MORANGE.instance.network.dispatcher.registerProcessor(CHAT_TYPE, chat);
		SettingsScreen.getInstance().addLink("chat", chat, Strings.lookup("Chat Settings"));
		return chat;
	}

	/** Takes the component down; returns the service that ran, or null. */
	public static synchronized Service unload() {
		ChatComponent chat = instance;
		if (chat != null) {
			ChatInterface.unregister();
			MORANGE.instance.network.dispatcher.unregisterProcessor(CHAT_TYPE, chat);
			SettingsScreen.getInstance().removeLink("chat", chat);
			instance = null;
		}
		return chat;
	}

	public static void send(byte kind, Vector ids) {
		MORANGE.instance.network.send(null, CHAT_TYPE, 0, new ChatPacket().configure(kind, ids), null);
	}

	/** Signs in to chat: the server answers with the contacts. */
	public final void signIn() {
		account.setString((byte) 0, MORANGE.instance.username);
		send((byte) 6, null);
	}

	public final void setMessageType(Byte type) {
		messageType = type;
	}

	/** The main screen; signing in first when that has not happened. */
	public final void show() {
		if (account.state != 2 && MORANGE.instance.isLoggedIn()) {
			signIn();
		}
		super.show();
	}

	public final void showAccountList() {
		if (accountList == null) {
			accountList = new BaseForm(Strings.lookup("Chat accounts"), null, false);
			listEntries(accountList, null);
			refreshAccountList();
		}
		accountList.show();
	}

	public final void refreshAccountList() {
		send((byte) 7, null);
	}

	/** The contact entry of user, or null. */
	public final ChatEntry findContact(String user) {
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				ChatEntry contact = (ChatEntry) contacts.elementAt(i);
				if (StringUtil.equalsIgnoreCase(contact.getStringProperty((byte) 0), user, true)) {
					return contact;
				}
			}
		}
		return null;
	}

	/** Replaces form's rows by a row per item, sorted (ListEntry.compareWith); the account list starts with addAccountEntry. */
	private void listEntries(BaseForm form, Vector list) {
		synchronized (form.items) {
			form.clear();
			if (form == accountList) {
				addAccountEntry.form = form;
				form.addItem(addAccountEntry);
			}
			for (int i = 0; list != null && i < list.size(); i++) {
				ListEntry entry = new ListEntry((ChatEntry) list.elementAt(i));
				entry.form = form;
				int at = 0;
				while (at < form.items.size() && ((ListEntry) form.items.elementAt(at)).compareWith(entry) <= 0) {
					at++;
				}
				form.insertItem(entry, at);
			}
		}
	}

	/** FIRE or a tap on a contact opens the conversation with it. */
	public final boolean onItemActivated(BaseItem item) {
		if (item instanceof ListEntry) {
			ChatEntry contact = ((ListEntry) item).item;
			((ChatSession) ChatInterface.instance.openChat(contact.getStringProperty((byte) 0), contact.getName(), true, null)).open();
			return true;
		}
		return false;
	}

	public final ListRequest readValue(int type, InputStream stream) throws IOException {
		return new ChatPacket().readFrom(stream);
	}

	public final void putValue(String key, ListRequest request) {
		Vector values = request.values;
		try {
			switch (request.kind) {
			case 1:
				ChatEntry from = (ChatEntry) values.elementAt(0);
				ChatSession session = (ChatSession) ChatInterface.instance.openChat(from.getStringProperty((byte) 0), from.getName(), false, null);
				session.appendText((String) values.elementAt(2));
				break;
			case 2:
			case 3:
				for (int i = 0; i < values.size(); i++) {
					setOnline((ChatEntry) values.elementAt(i), request.kind == 2);
				}
				listEntries(this, contacts);
				break;
			case 6:
				account.state = 2;
				synchronized (contacts) {
					contacts.removeAllElements();
					for (int i = 0; i < values.size(); i++) {
						contacts.addElement(values.elementAt(i));
					}
				}
				listEntries(this, contacts);
				break;
			case 7:
				if (accountList != null) {
					for (int i = 0; i < values.size(); i++) {
						((ChatEntry) values.elementAt(i)).state = account.state;
					}
					listEntries(accountList, values);
				}
				break;
			case 10:
				ChatEntry sender = ((DataValue) values.elementAt(0)).item;
				byte[] data = sender.getBytes((byte) 4);
				Image picture = data == null ? null : ImageLoader.createImageSafe(data, 0, data.length);
				ChatSession chat = (ChatSession) ChatInterface.instance.openChat(sender.getStringProperty((byte) 0), sender.getName(), false, null);
				chat.setImage(picture, ((Byte) values.elementAt(1)).byteValue() == 1);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			MORANGE.instance.logger.log("processChat: " + e);
		}
	}

	/** A contact came online or went offline: its entry and its open conversation follow. */
	private void setOnline(ChatEntry who, boolean online) {
		ChatEntry contact = findContact(who.getStringProperty((byte) 0));
		if (contact != null) {
			contact.setByte((byte) 2, online ? (byte) 1 : (byte) 0);
		}
		ChatEntry probe = new ChatEntry();
		probe.setString((byte) 0, who.getStringProperty((byte) 0));
		ChatEntry entry = (ChatEntry) ChatRegistry.getInstance().find(probe);
		if (entry != null && entry.handle != null && entry.isOnline() != online) {
			entry.setByte((byte) 2, online ? (byte) 1 : (byte) 0);
			ChatScreen view = ((ChatSession) entry.handle).view;
			if (online) {
				view.onPeerOnline();
			} else {
				view.onPeerOffline();
			}
		}
	}

	/** The settings link: the chat settings form. */
	public final void open() {
		new ChatSettings().show();
	}

	public final void refresh() {
		ChatNotifier.getInstance().refresh();
	}

	public final void onLogin() {
		if (autoLogin) {
			signIn();
		}
	}

	/** Signed out with the session: every contact shows offline until the next sign-in. */
	public final void onLogout() {
		account.state = 0;
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				((ChatEntry) contacts.elementAt(i)).setByte((byte) 2, (byte) 0);
			}
		}
		listEntries(this, contacts);
	}

	public final void onReset() {
	}

	public final void onMessage(String message) {
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatComponent");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
		addAccountEntry = null;
	}
}
