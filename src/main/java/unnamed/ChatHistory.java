package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Chat history: one ChatRecord per contact (its title the contact's user name) in the record
 * stores "ChatHistoryhdr"/"ChatHistorydat", and the form that shows one record's lines. Lines are
 * kept only while ChatComponent.saveHistory is on.
 */
public final class ChatHistory extends BaseForm {
	private static ChatHistory instance;
	private DataRecordStore store = new DataRecordStore("ChatHistory", null);
	/** The records, their headers read; null until first needed. */
	private Vector records;

	static {
		MultiME.classLoaded("ChatHistory");
	}

	private ChatHistory() {
		super(Strings.lookup("History"), null, false);
	}

	public static synchronized ChatHistory getInstance() {
		if (instance == null) {
			instance = new ChatHistory();
		}
		return instance;
	}

	/** The form the records belong to. */
	public static BaseForm getContext() {
		return getInstance();
	}

	/** Adds line to the history of the session's contact. */
	public static void logMessage(ChatSession session, String line) {
		String user = session.contact.getStringProperty((byte) 0);
		if (!ChatComponent.saveHistory || StringUtil.isEmpty(user)) {
			return;
		}
		ChatHistory history = getInstance();
		synchronized (history) {
			ChatRecord record = history.findRecord(user);
			if (record == null) {
				record = new ChatRecord(0);
				record.title = user;
				history.records.addElement(record);
			}
			record.lines.addElement(line);
			record.timestamp = System.currentTimeMillis();
			history.store.updateRecord(record, null);
		}
	}

	/** The record of user, or null. */
	public final synchronized ChatRecord findRecord(String user) {
		if (records == null) {
			records = new Vector();
			int[] ids = store.getRecordIds();
			for (int i = 0; ids != null && i < ids.length; i++) {
				ChatRecord record = new ChatRecord(ids[i]);
				if (store.loadRecordHeader(record) && store.loadRecordData(record)) {
					records.addElement(record);
				}
			}
		}
		for (int i = 0; i < records.size(); i++) {
			ChatRecord record = (ChatRecord) records.elementAt(i);
			if (StringUtil.equalsIgnoreCase(record.title, user, true)) {
				return record;
			}
		}
		return null;
	}

	/** Shows the record's lines, smileys drawn. */
	public final void showRecord(ChatRecord record) {
		clear();
		setTitle(Strings.lookup("History") + ": " + record.title);
		for (int i = 0; i < record.lines.size(); i++) {
			Smiley.parseSmileys(this, items, (String) record.lines.elementAt(i), -1, -1, 1, -1, -1, null, false);
		}
		refreshView();
		show();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatHistory");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
