package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * The app's settings: string values by key, kept in the record store "Config" (each put is
 * written at once), and the state Browser saves when the app is destroyed.
 */
public final class Config {
	static {
		MultiME.classLoaded("Config");
	}

	private static final String STORE = "Config";

	private static Hashtable values;

	/** State saved on exit: a pending reset clears pendingIndex before it is written. */
	public static boolean resetPending;

	public static int pendingIndex = -1;

	/** While set, the app keeps running in the background: exit leaves the timer on. */
	public static boolean backgroundMode;

	private static synchronized Hashtable load() {
		if (values == null) {
			values = new Hashtable();
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(STORE, true);
				if (rs.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
					for (int n = in.readInt(); n > 0; n--) {
						String key = in.readUTF();
						values.put(key, in.readUTF());
					}
				}
			} catch (Exception e) {
			} finally {
				close(rs);
			}
			String index = (String) values.get("PENDING_INDEX");
			pendingIndex = StringUtil.parseInt(index, 10, -1);
		}
		return values;
	}

	private static synchronized void write() {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Enumeration e = values.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) values.get(key));
			}
			byte[] data = bytes.toByteArray();
			rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/** The value of key; "" when there is none. */
	public static String get(String key) {
		return getValue(key, "");
	}

	/** The value of key; def when there is none. */
	public static String getValue(String key, String def) {
		String value = (String) load().get(key);
		return value == null ? def : value;
	}

	/** Stores value (as its string) under key; null removes the key. */
	public static synchronized void put(String key, Object value) {
		if (value == null) {
			load().remove(key);
		} else {
			load().put(key, value.toString());
		}
		write();
	}

	/** Writes the exit state. */
	public static synchronized void save(boolean force) {
		load().put("PENDING_INDEX", String.valueOf(pendingIndex));
		write();
	}

	/** How many times a sound clip plays (setting LOOPS, default once). */
	public int getLoops() {
		return StringUtil.parseInt(getValue("LOOPS", "1"), 10, 1);
	}

	/**
	 * Opens the general settings form: font size, clock, alert volume and, with the web
	 * component, image quality. SettingsEventHandler applies a choice by its key.
	 */
	public void open() {
		SettingsEventHandler form = SettingsEventHandler.instance;
		form.clear();
		form.setTitle(Strings.lookup("General Settings"));
		addChoice(form, "$:FONT_SIZE", "Font size", new String[] {Strings.lookup("Small"), Strings.lookup("Medium"),
				Strings.lookup("Large")}, UiAssets.fontSizeIndex);
		String[] hours = new String[25];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = (i > 12 ? "+" : "") + (i - 12) + " h";
		}
		addChoice(form, "$:CLOCK", "Clock", hours, DateTimeUtil.getUserTimeOffset() / 3600000 + 12);
		addChoice(form, "$:VOLUME", "Alerts", new String[] {Strings.lookup("Silent"), Strings.lookup("Vibrate"),
				Strings.lookup("Sound"), Strings.lookup("Vibrate and sound")}, getVolume());
		WebInterface web = (WebInterface) ServiceLocator.lookup("WebInterface");
		if (web != null) {
			ChoiceItem quality = web.createQualityPicker();
			quality.form = form;
			quality.setName("$:IMAGE_QUALITY");
			form.addItem(quality);
		}
		form.show();
	}

	private static void addChoice(BaseForm form, String key, String label, String[] choices, int selected) {
		ChoiceItem item = new ChoiceItem(form, Strings.lookup(label), null, choices, null, selected);
		item.setName(key);
		form.addItem(item);
	}

	/** Font size 0..2 (FONT_SIZE_IDX): the fonts are made again and the shown screen uses them. */
	public static void applyFontSize(ChoiceItem item) {
		put("FONT_SIZE_IDX", String.valueOf(item.selected));
		UiAssets.fontSizeIndex = item.selected;
		UiAssets.initFonts();
		CanvasScreen screen = CanvasScreen.instance.currentScreen;
		screen.font = UiAssets.baseFont;
		screen.lineHeight = UiAssets.fontHeight;
	}

	/** The clock's offset in whole hours, -12..+12 (DateTimeUtil keeps it in TIMEZONE_OFFSET). */
	public static void applyClock(ChoiceItem item) {
		DateTimeUtil.setUserTimeOffset((item.selected - 12) * 3600000);
	}

	/** Alerts 0 silent, 1 vibrate, 2 sound, 3 both (VOLUME_IDX); the light goes with any of them. */
	public static void applyVolume(ChoiceItem item) {
		put("VOLUME_IDX", String.valueOf(item.selected));
		setAlerts(item.selected);
	}

	private static int getVolume() {
		return StringUtil.parseInt(getValue("VOLUME_IDX", "3"), 10, 3);
	}

	/** The alert flags MORANGE.notifyUser is called with. */
	private static void setAlerts(int volume) {
		MORANGE.vibrateOnAlert = (volume & 1) != 0;
		MORANGE.soundOnAlert = MORANGE.toneOnAlert = (volume & 2) != 0;
		MORANGE.lightOnAlert = volume != 0;
	}

	static {
		setAlerts(getVolume());
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Config");
	}

	public static void staticSuperCleaningRoutine() {
		values = null;
		resetPending = false;
		pendingIndex = -1;
		backgroundMode = false;
	}
}
