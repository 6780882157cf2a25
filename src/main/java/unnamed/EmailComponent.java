package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * The email component (morange.component.email.I): the service, the processor of the email
 * packets (EmailPacket under packet type EMAIL_TYPE) and the mail list, the messages of the user
 * logged in, kept in a record store of their own. Requests go out under a new key; the reply
 * comes back under it and finds what the request was for (the message sent, the account).
 * Kinds, app to server: 1 send (the message), 2 send referring to message s0 (its attachments go
 * along), 3 the full body, 4 delete, 8 the accounts, 11 the list (int first, int count); server to
 * app: 1 and 2 the status byte of a send (0 sent), 3 the full body, 6 and 8 accounts, 101 a
 * message (the list's answers come under its key, new mail comes with none), 104 the end of the
 * list with the number of messages on the server.
 */
public final class EmailComponent extends ItemListScreen implements Service, ValueReader
{
	/** The packet type of the email packets; the stand-in server's EmailService uses the same. */
	public static final int EMAIL_TYPE = 16;
	public static int mailboxSize = 20;
	public static String mailboxSizeKey = "EMAIL_MAILBOX_SIZE";
	public static boolean pushMailEnabled = true;
	public static String pushMailKey = "EMAIL_PUSH_MAIL";
	public static EmailComponent instance;

	/** Request key -> what the request was for. */
	private Hashtable contexts = new Hashtable();
	/** The user whose messages are listed. */
	private String owner;

	static
	{
		MultiME.classLoaded("EmailComponent");
	}

	private EmailComponent()
	{
		super(Strings.lookup("Email"), -1);
		instance = this;
		mailboxSize = StringUtil.parseInt(Config.get(mailboxSizeKey), 10, mailboxSize);
		pushMailEnabled = !"0".equals(Config.get(pushMailKey));
	}

	public static synchronized EmailComponent getInstance()
	{
		if (instance == null)
		{
			new EmailComponent();
		}
		return instance;
	}

	/** Brings the component up: the email service, its packet processor, its settings link and the accounts. */
	public static Service load()
	{
		EmailComponent mail = getInstance();
		MailtoHandler.register();
		MORANGE.instance.network.dispatcher.registerProcessor(EMAIL_TYPE, mail);
		SettingsScreen.getInstance().addLink("email", mail, Strings.lookup("Email Settings"));
		EmailAccountsScreen accounts = EmailAccountsScreen.getInstance();
		accounts.setStore(new DataRecordStore("EmailAccounts", null));
		accounts.loadItems();
		return mail;
	}

	/** Takes the component down; returns the service that ran, or null. */
	public static synchronized Service unload()
	{
		EmailComponent mail = instance;
		if (mail != null)
		{
			MailtoHandler.unregister();
			MORANGE.instance.network.dispatcher.unregisterProcessor(EMAIL_TYPE, mail);
			SettingsScreen.getInstance().removeLink("email", mail);
			instance = null;
		}
		return mail;
	}

	/** The accounts list, loaded again from the server. */
	public static void showAccounts()
	{
		EmailAccountsScreen accounts = EmailAccountsScreen.getInstance();
		accounts.show();
		accounts.showLoading();
	}

	public final void showList()
	{
		show();
	}

	/** Sends kind with ids under a new key; context comes back with the reply. */
	public final void sendRequest(Object context, byte kind, Vector ids, int mode)
	{
		String key = String.valueOf(DataIO.newId());
		if (context != null)
		{
			contexts.put(key, context);
		}
		MORANGE.instance.network.send(key, EMAIL_TYPE, mode, new EmailPacket().configure(kind, ids), null);
	}

	/** Asks for the user's email accounts (answered with kind 8). */
	public final void sendRequest()
	{
		Vector ids = new Vector();
		ids.addElement(MORANGE.instance.getLoginName());
		sendRequest(null, (byte) 8, ids, 0);
	}

	/** Sends email (kind 2 when it refers to message refId); managed mail is kept in the list. */
	public final void send(EmailMessage email, String refId, boolean managed)
	{
		email.setByteProperty((byte) 0, EmailMessage.STATUS_SENDING);
		email.setLongProperty((byte) 0, System.currentTimeMillis());
		if (managed)
		{
			insertItem(email);
		}
		if (!MORANGE.instance.isConnected())
		{
			onSent(email, (byte) 1);
			return;
		}
		Vector ids = new Vector();
		if (refId != null)
		{
			ids.addElement(refId);
		}
		ids.addElement(email);
		sendRequest(email, refId == null ? (byte) 1 : (byte) 2, ids, 0);
	}

	private void onSent(EmailMessage email, byte status)
	{
		email.setByteProperty((byte) 0, status == 0 ? EmailMessage.STATUS_SENT : EmailMessage.STATUS_FAILED);
		if (items.contains(email))
		{
			addEntry(email, false);
		}
		refreshView();
		CanvasScreen.instance.currentScreen.showMessage(Strings.lookup(status == 0 ? "Email sent." : "Sending failed."));
	}

	public final void reply(EmailMessage email, boolean all)
	{
		Vector others = null;
		if (all)
		{
			others = new Vector();
			String me = MORANGE.instance.getFullUsername();
			for (int i = 0; i < email.to.size() + email.cc.size(); i++)
			{
				EmailContact c = (EmailContact) (i < email.to.size() ? email.to.elementAt(i) : email.cc.elementAt(i - email.to.size()));
				if (!StringUtil.equalsIgnoreCase(c.getString((byte) 0), me, true)
						&& !StringUtil.equalsIgnoreCase(c.getString((byte) 0), email.from.getString((byte) 0), true))
				{
					others.addElement(c);
				}
			}
		}
		new EmailComposer().compose(email.from.getString((byte) 0), email.from.getString((byte) 1), null,
				subject("Re: ", email), null, others, email, true);
	}

	public final void forward(EmailMessage email)
	{
		new EmailComposer().compose(null, null, null, subject("Fwd: ", email), email.getStringProperty((byte) 0), null, email, true);
	}

	public final void resend(EmailMessage email)
	{
		send(email, null, true);
	}

	private static String subject(String prefix, EmailMessage email)
	{
		String s = StringUtil.nullToEmpty(email.getStringProperty((byte) 1));
		return StringUtil.startsWith(s, prefix) ? s : prefix + s;
	}

	/** Removes email from the list and its store, and, when onServer, from the server's mailbox. */
	public final void deleteEntry(ConfigNode email, boolean onServer)
	{
		removeItem(email, true);
		EmailMessage e = (EmailMessage) email;
		if (onServer && e.canReply() && !StringUtil.isEmpty(e.getStringProperty((byte) 0)))
		{
			Vector ids = new Vector();
			ids.addElement(StringUtil.nullToEmpty(e.getStringProperty((byte) 3)));
			ids.addElement(e.getStringProperty((byte) 0));
			sendRequest(null, (byte) 4, ids, 0);
		}
	}

	public final void removeItem(ConfigNode item, boolean update)
	{
		if (!(item instanceof EmailMessage))
		{
			return;
		}
		removeEntry((EmailMessage) item);
		removeElement(item);
	}

	public final ConfigNode createItem(int id)
	{
		return new EmailMessage(id);
	}

	/** A message from the server: kept unless it is listed already; new mail is announced. */
	private void addMessage(EmailMessage email, boolean isNew)
	{
		if (findItemIn(email) != null)
		{
			return;
		}
		insertItem(email);
		trimTo(mailboxSize);
		if (isNew)
		{
			MORANGE.instance.notifyUser(500, MORANGE.vibrateOnAlert, MORANGE.lightOnAlert, MORANGE.toneOnAlert, null);
		}
	}

	/** Opens the message: its body is read from the store, and it counts as read. */
	private void openEntry(EmailMessage email)
	{
		notifyUpdated(email);
		if (email.getByteProperty((byte) 0) == EmailMessage.STATUS_NEW)
		{
			email.setByteProperty((byte) 0, EmailMessage.STATUS_READ);
			addEntry(email, false);
		}
		EmailViewer.show(email);
	}

	/** FIRE on a message, or the Open command. */
	public final void onItemOpened(ConfigNode item)
	{
		if (item instanceof EmailMessage)
		{
			openEntry((EmailMessage) item);
		}
	}

	public final void addNewItem()
	{
		new EmailComposer().compose(null, null, null, null, null, null, null, true);
	}

	public final ListRequest readValue(int type, InputStream stream) throws IOException
	{
		return new EmailPacket().readFrom(stream);
	}

	public final void putValue(String key, ListRequest request)
	{
		if (!(request instanceof EmailPacket))
		{
			return;
		}
		EmailPacket packet = (EmailPacket) request;
		Object context = key == null ? null : contexts.remove(key);
		try
		{
			switch (packet.kind)
			{
			case 1:
			case 2:
				if (context != null)
				{
					onSent((EmailMessage) context, ((Byte) packet.values.elementAt(0)).byteValue());
				}
				break;
			case 3:
				EmailViewer.onGetEmailContent(packet);
				break;
			case 6:
			case 8:
				EmailAccountsScreen.getInstance().processEmailAccount(packet, context);
				break;
			case 101:
				// New mail comes with no key; with push mail off it waits for the next list.
				if (key != null || pushMailEnabled)
				{
					addMessage((EmailMessage) packet.values.elementAt(0), key == null);
				}
				break;
			case 104:
				trimTo(mailboxSize);
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			MORANGE.instance.logger.log("processEmail: " + e);
		}
	}

	/** The settings link: the email settings form. */
	public final void open()
	{
		new EmailSettingsScreen().show();
	}

	/** Asks the server for the newest mailboxSize messages. */
	public final void refresh()
	{
		Vector ids = new Vector();
		ids.addElement(new Integer(0));
		ids.addElement(new Integer(mailboxSize));
		sendRequest(null, (byte) 11, ids, 0);
	}

	/** Lists the messages of the user logged in (from their store), then asks the server for new ones and the accounts. */
	public final void onLogin()
	{
		String user = MORANGE.instance.getLoginName();
		if (!StringUtil.equalsText(user, owner))
		{
			owner = user;
			clearSelection();
			// a record store name has at most 32 characters
			setStore(new DataRecordStore("Mail" + Integer.toHexString(user.hashCode()), null));
			loadItems();
		}
		refresh();
		sendRequest();
	}

	public final void onLogout()
	{
		contexts.clear();
	}

	public final void onReset()
	{
	}

	public final void onMessage(String message)
	{
	}

	public final void onPause()
	{
	}

	public final void onResume()
	{
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("EmailComponent");
	}

	public static void staticSuperCleaningRoutine()
	{
		instance = null;
	}
}
