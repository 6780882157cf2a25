package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class PushInbox extends ItemListScreen
  implements HeaderIndicator, ValueReader
{
  static { MultiME.classLoaded("PushInbox"); }
  public static PushInbox instance;
  public Hashtable windows = new Hashtable();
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
    HeaderBar.register(this);
    MORANGE.instance.network.dispatcher.registerProcessor(ContentItem.TYPE, this);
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
  public final void onItemOpened(ConfigNode item)
  {
    if (!(item instanceof HistoryEntry))
      return;
    HistoryEntry entry = (HistoryEntry)item;
    this.removeElement(entry);
    BrowserWindow window;
    // The window registered under the opened entry's id opens the entry's note and comes to the front.
    if ((window = (BrowserWindow)this.windows.get(entry.id)) != null)
    {
      window.openUrl(null, entry.note, 1, null);
      window.bringToFront();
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
    CanvasScreen screen = CanvasScreen.instance.currentScreen;
    // When the current page's URL (currentUrl) prefixes the id, the photo bytes go to a Fetcher on its
    // own thread instead of the list.
    if (entry.id != null && screen instanceof DisplayPage &&
      StringUtil.startsWith(entry.id, ((DisplayPage)screen).currentUrl))
    {
      new Thread(new Fetcher((DisplayPage)screen, new ByteArrayInputStream(entry.photo))).start();
      return;
    }
    // Only ids with a registered window are listed, replacing any earlier item for the same
    // entry, and the user is alerted.
    if (this.windows.containsKey(entry.id))
    {
      HistoryEntry prevMsg = (HistoryEntry)this.findItemIn(entry);
      if (prevMsg != null)
        this.removeElement(prevMsg);
      this.addSelected(entry);
      this.updateCommands();
      CanvasScreen.instance.repaint();
      MORANGE.instance.notifyUser(1000, MORANGE.vibrateOnAlert, MORANGE.lightOnAlert, MORANGE.toneOnAlert,
        MORANGE.soundOnAlert ? "/home/alert.amr" : null);
    }
  }

  public final Image getImage()
  {
    if (items.isEmpty())
      return null;
    return UiAssets.loadImage(WebIcons.pushIcon);
  }
  public final byte getTypeCode()
  {
    return 2;
  }
  public final void reset()
  {
    if (!items.isEmpty())
      show();
  }
  public final boolean isActive()
  {
    if (!items.isEmpty())
      return true;
    return false;
  }
  /** Push records (type ContentItem.TYPE) are read as a ContentItem and received. */
  public final ListRequest readValue(int type, InputStream in)
    throws IOException
  {
    return new ContentItem().readFrom(in);
  }
  public final void putValue(String key, ListRequest value)
  {
    try
    {
      receive((ContentItem)value);
    }
    catch (Exception e)
    {
      MORANGE.instance.logger.log("Push: " + e);
    }
  }

public static void staticClinitSuperClone()
{
   MultiME.classLoaded("PushInbox");
}

public static void staticSuperCleaningRoutine()
{
   instance = null;
}



}
