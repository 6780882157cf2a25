/*
 * Holds one push inbox item, read field by field from a stream and stamped with the local time of
 * reading. It ranks by that time in seconds, shows the title and a time label on two rows, and
 * matches other entries by id alone.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class HistoryEntry extends ConfigNode
{
	public long time;
	public String id;
	public byte[] photo;
	public String title;
	public String note;

	static
	{
		MultiME.classLoaded("HistoryEntry");
	}

	public HistoryEntry(InputStream in) throws IOException
	{
		super(PushInbox.getInstance());
		// The stream order is id, photo blob, title, note; reading depends on it.
		id = StringUtil.fromBytes(DataIO.readBytes(in));
		photo = DataIO.readBlob(in);
		title = StringUtil.fromBytes(DataIO.readBytes(in));
		note = StringUtil.fromBytes(DataIO.readBytes(in));
		time = System.currentTimeMillis();
		lineCount = 2;
	}

	public final int getRank()
	{
		// Example: a time of 1,500,000 ms ranks as 1500.
		return (int) (time / 1000L);
	}

	public final Image getIcon()
	{
		return UiAssets.loadImage(WebIcons.pushIcon);
	}

	public final String getTitle()
	{
		return title;
	}

	/** The rows show the title and the time it came. */
	public final String getDisplayText(int index)
	{
		return index == 0 ? title : index == 1 ? getTimeLabel() : null;
	}

	public final String getTimeLabel()
	{
		long ct = System.currentTimeMillis();
		// Items from today show only the time; older ones show a short date.
		if (DateTimeUtil.isSameDay(ct, time))
		{
			return DateTimeUtil.formatTime(time);
		}
		return DateTimeUtil.formatDateShort(time);
	}

	public final byte getType()
	{
		return 1;
	}

	public final boolean isSameNode(ConfigNode o)
	{
		if (!(o instanceof HistoryEntry))
		{
			return false;
		}
		HistoryEntry other = (HistoryEntry) o;
		return StringUtil.equalsText(id, other.id);
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("HistoryEntry");
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
