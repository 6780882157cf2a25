package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * The contact component: the contact list, kept in the record stores "Contactshdr"/"Contactsdat",
 * imported from and exported to the phone book. A page may have the user choose contacts
 * (listListener gets them as vCards), a caller may have the user pick one (contactCallback).
 */
public final class ContactComponent extends ItemListScreen implements Service {
	public static ContactComponent instance;

	/** Gets the chosen contacts once, then is cleared. */
	public BytesListener listListener;

	/** Gets the next contact opened, then is cleared. */
	public ContactCallback contactCallback;

	private Command importCommand;
	private Command exportCommand;
	private Command sendCommand;
	private static Object importToken;
	private static Object exportToken;

	static {
		MultiME.classLoaded("ContactComponent");
		importToken = new Object();
		exportToken = new Object();
	}

	private ContactComponent() {
		super(Strings.lookup("Contacts"), 0);
		instance = this;
		importCommand = new Command(Strings.lookup("Import"), Command.SCREEN, 300);
		exportCommand = new Command(Strings.lookup("Export"), Command.SCREEN, 310);
		sendCommand = new Command(Strings.lookup("Send"), Command.SCREEN, 1);
		setStore(new DataRecordStore("Contacts", null));
		loadItems();
	}

	public static synchronized ContactComponent getInstance() {
		if (instance == null) {
			new ContactComponent();
		}
		return instance;
	}

	/** Brings the component up: the "ContactInterface" service and the "contact" settings link. */
	public static Service load() {
		ContactComponent list = getInstance();
		SmsContactHandler.create();
		SettingsScreen.getInstance().addLink("contact", list, Strings.lookup("Contacts"));
		return list;
	}

	/** Takes the component down; returns the list that ran, or null. */
	public static synchronized Service unload() {
		ContactComponent list = instance;
		if (list != null) {
			SmsContactHandler.release();
			SettingsScreen.getInstance().removeLink("contact", list);
			instance = null;
		}
		return list;
	}

	public final ConfigNode createItem(int id) {
		return new ContactEntry(id);
	}

	/** Shows the list; with a listListener waiting, every contact is marked for sending. */
	public final void showList() {
		show();
		if (listListener != null) {
			setCurrentAction(sendCommand);
		}
	}

	/** The contact with this email address, or null. */
	public final ContactEntry findContact(String email) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				ContactEntry c = (ContactEntry) items.elementAt(i);
				if (!StringUtil.isEmpty(email) && StringUtil.equalsIgnoreCase(email, c.getStringProperty((byte) 1), true)) {
					return c;
				}
			}
		}
		return null;
	}

	/** Writes email to name for each contact with an email the store does not have yet. */
	public final void addContacts(KeyValueStore store) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				ContactEntry c = (ContactEntry) items.elementAt(i);
				String email = c.getStringProperty((byte) 1);
				if (!StringUtil.isEmpty(email) && !store.contains(email)) {
					store.put(email, StringUtil.nullToEmpty(c.getStringProperty((byte) 2)));
				}
			}
		}
	}

	/** Reads the phone book again (on its own thread) and adds the contacts not in the list. */
	public final void reloadContacts() {
		showProgress(Strings.lookup("Loading"));
		runWithProgress(importToken);
	}

	/** Writes an email to the contact through the "EmailInterface", or hands mailto: to the phone. */
	public static void writeEmail(ContactEntry contact) {
		String email = contact.getStringProperty((byte) 1);
		EmailApi mail = (EmailApi) ServiceLocator.lookup("EmailInterface");
		if (mail != null && mail.isEnabled()) {
			mail.compose(email, contact.getStringProperty((byte) 2), null, null, null, null, true);
			return;
		}
		try {
			CanvasScreen.instance.currentScreen.openNative("mailto:" + email);
		} catch (Exception e) {
		}
	}

	public final void removeItem(ConfigNode item, boolean update) {
		if (!(item instanceof ContactEntry)) {
			return;
		}
		removeEntry((ContactEntry) item);
		removeElement(item);
	}

	/** Open: marks or unmarks the contact while choosing, else hands it to a waiting
	 * contactCallback, else shows it. */
	public final void onItemOpened(ConfigNode item) {
		ContactEntry c = (ContactEntry) item;
		if (currentAction != null) {
			c.setChecked(!c.isChecked());
			return;
		}
		ContactCallback callback = contactCallback;
		if (callback == null) {
			ContactScreen.show(c);
			return;
		}
		contactCallback = null;
		close();
		callback.onContact(c.getStringProperty((byte) 2), c.getStringProperty((byte) 1), c.getStringProperty((byte) 3),
				c.getStringProperty((byte) 5), c.getStringProperty((byte) 4));
	}

	public final void addNewItem() {
		new EditContactForm().showContact(null);
	}

	public final void addCommands(Vector v) {
		if (currentAction == sendCommand) {
			addCommand(v, sendCommand);
			return;
		}
		if (PimProvider.isPimSupported()) {
			addCommand(v, importCommand);
			if (!items.isEmpty()) {
				addCommand(v, exportCommand);
			}
		}
	}

	public final boolean handleCommand(Command c) {
		if (c == importCommand) {
			reloadContacts();
			return true;
		}
		if (c == exportCommand) {
			showProgress(Strings.lookup("Exporting"));
			runWithProgress(exportToken);
			return true;
		}
		if (c == sendCommand) {
			sendChecked();
			return true;
		}
		return false;
	}

	/** The marked contacts go to the listListener as vCards (UTF-8); the list then closes. */
	private void sendChecked() {
		StringBuffer vcards = new StringBuffer();
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				ContactEntry c = (ContactEntry) items.elementAt(i);
				if (c.isChecked()) {
					vcards.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
					appendLine(vcards, "FN:", c.getStringProperty((byte) 2));
					appendLine(vcards, "TEL;CELL:", c.getStringProperty((byte) 3));
					appendLine(vcards, "TEL;WORK:", c.getStringProperty((byte) 5));
					appendLine(vcards, "TEL;HOME:", c.getStringProperty((byte) 4));
					appendLine(vcards, "EMAIL;INTERNET:", c.getStringProperty((byte) 1));
					vcards.append("END:VCARD\r\n");
				}
			}
		}
		BytesListener listener = listListener;
		listListener = null;
		cancelAction();
		close();
		if (listener != null) {
			listener.onBytes(StringUtil.toBytes(vcards.toString()));
		}
	}

	private static void appendLine(StringBuffer sb, String label, String value) {
		if (!StringUtil.isEmpty(value)) {
			sb.append(label).append(value).append("\r\n");
		}
	}

	/** Import and export run here, on the list's worker thread; delete goes to the base. */
	public final void performDelete(Object data) {
		if (data == importToken) {
			importContacts();
		} else if (data == exportToken) {
			Exporter exporter = PimProvider.getExporter();
			byte result = exporter == null ? 2 : exporter.exportAll(items);
			hideProgress();
			if (result != 4) {
				showMessage(Strings.lookup(result == 0 ? "Contacts exported." : "Could not export contacts."), 1);
			}
		} else {
			super.performDelete(data);
		}
	}

	private void importContacts() {
		ContactLoader loader = new ContactLoader();
		if (!loader.openContacts()) {
			contactCallback = null;
			listListener = null;
			showMessage(Strings.lookup("Importing of contacts not supported by phone."), 1);
			return;
		}
		EntryList found = new EntryList();
		Object lock = new Object();
		synchronized (lock) {
			loader.setCallback(found, lock);
			loader.start();
			try {
				lock.wait();
			} catch (InterruptedException e) {
			}
		}
		for (int i = 0; i < found.entries.size(); i++) {
			ContactEntry c = (ContactEntry) found.entries.elementAt(i);
			if (findItemIn(c) == null) {
				insertItem(c);
			}
		}
		hideProgress();
		showList();
	}

	public final void open() {
		showList();
	}

	public final void refresh() {
		refreshView();
	}

	public final void onLogin() {
	}

	public final void onLogout() {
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
		MultiME.classLoaded("ContactComponent");
		importToken = new Object();
		exportToken = new Object();
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
