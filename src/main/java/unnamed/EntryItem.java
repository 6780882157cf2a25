package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Entry row of the home page and the settings forms: an ActionItem that a service or link stands
 * behind (its data, or the URL it opens). Home entries come from the server with an id, which
 * the home page matches when an entry is pushed again or removed.
 */
public class EntryItem extends ActionItem implements HomeEntry {
	static {
		MultiME.classLoaded("EntryItem");
	}

	/** The entry's id on the home page, and the id of what it stands for. */
	public int id;
	public int ownerId;
	/** Opened when the entry is activated. */
	public String url;
	public String value;
	private String sender;
	private String time;

	public EntryItem(BaseForm form, String title, String line2, String line3, int lineCount, Image icon,
			Image icon2) {
		super(form, title, line2, line3, lineCount, icon, icon2);
	}

	/** An entry with a value shown after its title. */
	public EntryItem(BaseForm form, String title, String line2, String line3, String value, int lineCount,
			Image icon, Image icon2) {
		this(form, title, line2, line3, lineCount, icon, icon2);
		this.value = value;
	}

	/** A home entry read from the server: fields 2 id, 3 title, 4 message, 5 url. */
	public EntryItem(BaseForm form, InputStream in) throws IOException {
		this(form, null, null, null, 2, null, null);
		DataIO.readInto(in, this);
	}

	public void readField(byte fieldId, byte[] data) throws IOException {
		switch (fieldId) {
		case 2:
			id = ownerId = DataIO.readInt(data);
			break;
		case 3:
			setTitle(StringUtil.fromBytes(data));
			break;
		case 4:
			setMessage(StringUtil.fromBytes(data));
			break;
		case 5:
			setAction(StringUtil.fromBytes(data));
			break;
		default:
			super.readField(fieldId, data);
		}
	}

	public String getDisplayText(int index) {
		String text = super.getDisplayText(index);
		if (index == 0 && value != null) {
			return StringUtil.nullToEmpty(text) + ": " + value;
		}
		if (index == 1 && (sender != null || time != null)) {
			return (sender == null ? "" : sender + ": ") + StringUtil.nullToEmpty(text) + (time == null ? "" : " " + time);
		}
		return text;
	}

	public void setTitle(String title) {
		texts[0] = title;
	}

	public void setMessage(String message) {
		texts[1] = message;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public void setAction(String url) {
		this.url = url;
	}

	/** Flag 128 checks the entry, 256 makes it a check box. */
	public void setFlag(int flag) {
		flags |= flag;
		checked = (flags & 128) != 0;
	}

	public void clearFlag(int flag) {
		flags &= ~flag;
		checked = (flags & 128) != 0;
	}

	public void activate() {
		if (url != null && form != null) {
			form.openLink(url);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("EntryItem");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
