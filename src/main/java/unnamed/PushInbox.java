package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class PushInbox extends ItemListScreen
  implements Renderable
{
  static { MultiME.classLoaded("cs"); }
  public static PushInbox instance;
  public Hashtable listeners = new Hashtable();
  /**
   * The constructor sets instance itself, so getInstance ignores the object returned by new.
   */
  private PushInbox()
  {
    super(Strings.lookup("Push Notifications"), 1);
    instance = this;
    // This screen offers no new or delete commands.
    newCommand = null;
    deleteCommand = null;
    Registry.register(this);
  }
  public static synchronized PushInbox getInstance()
  {
    if (instance == null)
      new PushInbox();
    return instance;
  }
  public final boolean isSearchable()
  {
    return false;
  }
  public final void onItemRemoved(ConfigNode catItem)
  {
    if (!(catItem instanceof HistoryEntry))
      return;
    HistoryEntry entry = (HistoryEntry)catItem;
    this.removeElement(entry);
    Connection2 listener;
    // The listener registered under the removed entry's id is told about the removal.
    if ((listener = (Connection2)this.listeners.get(entry.id)) != null)
    {
      listener.handle(null, entry.note, 1, null);
    }
  }
  public final void removeMessage(String id)
  {
    if (StringUtil.isEmpty(id))
      return;
    // Only the first item with a matching id is removed.
    synchronized (this.items)
    {
      for (int i = 0; i < this.items.size(); i++)
        if (id.equals(((HistoryEntry)items.elementAt(i)).id))
        {
          this.items.removeElementAt(i);
          break;
        }
    }
  }
  public final void receive(ContentItem responseItem)
    throws IOException
  {
    HistoryEntry entry;
    // Only the first entry is used; an empty entries vector makes firstElement throw.
    if ((entry = (HistoryEntry)responseItem.entries.firstElement()) == null || StringUtil.isEmpty(entry.id))
      return;
    AppState screen = AppState.instance.state;
    // When the current screen's accountId prefixes the id, the photo bytes go to a Fetcher on its
    // own thread instead of the list.
    if (entry.id != null && screen instanceof Attachment2 &&
      StringUtil.startsWith(entry.id, ((Attachment2)screen).accountId))
    {
      Attachment2 attachment = (Attachment2)screen;
      Fetcher fetcher = new Fetcher(attachment, new ByteArrayInputStream(entry.photo));
      new Thread(fetcher).start();
      return;
    }
    // Only ids with a registered listener are listed, replacing any earlier item for the same
    // entry, and the user is alerted.
    if (this.listeners.containsKey(entry.id))
    {
      HistoryEntry prevMsg = (HistoryEntry)this.findItemIn(entry);
      if (prevMsg != null)
        this.removeElement(prevMsg);
      this.addSelected(entry);
      this.updateCommands();
      AppState.instance.repaint();
      MORANGE.instance.notifyUser(1000, MORANGE.vibrateOnAlert, MORANGE.lightOnAlert, MORANGE.toneOnAlert,
        MORANGE.soundOnAlert ? "/home/alert.amr" : null);
    }
  }

  public final Image getImage()
  {
    if (items.isEmpty())
      return null;
    return Icons2.get(Icons2.pushIcon);
  }
  public final byte getTypeCode()
  {
    return 2;
  }
  public final void reset()
  {
    if (!items.isEmpty())
      refresh();
  }
  public final boolean isActive()
  {
    if (!items.isEmpty())
      return true;
    return false;
  }


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("cs");
}

public static void staticSuperCleaningRoutine()
{
   instance = null;
}



}
