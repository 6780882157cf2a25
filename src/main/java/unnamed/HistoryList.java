/*
 * Singleton list screen for web history. getInstance builds it on first use, and the constructor
 * stores itself in instance. Items are created as WebHistoryEntry objects. Opening one closes the
 * list and loads its URL in the browser. Inserting first trims the list once it holds more than
 * 199 items.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class HistoryList extends ItemListScreen
{
  static { MultiME.classLoaded("HistoryList"); }
  public static HistoryList instance;
  private HistoryList()
  {
    super(Strings.lookup("History"), 1);
    this.instance = this;
    // With newCommand cleared, the list offers no command for creating entries by hand.
    this.newCommand = null;
  }
  public static synchronized HistoryList getInstance()
  {
    if (instance == null)
      new HistoryList();
    return instance;
  }
  public final ConfigNode createItem(int type)
  {
    return new WebHistoryEntry(type);
  }
  public final boolean handleCommand(Command c)
  {
    return false;
  }
  /**
   * Only WebHistoryEntry items are removed, both through removeEntry and from the displayed list.
   */
  public final void removeItem(ConfigNode item, boolean commit)
  {
    if ((item == null) || !(item instanceof WebHistoryEntry))
      return;
    WebHistoryEntry entry = (WebHistoryEntry)item;
    this.removeEntry(entry);
    this.removeElement(entry);
  }
  public final void onItemOpened(ConfigNode catItem)
  {
    if (!(catItem instanceof WebHistoryEntry))
      return;
    // The list closes before the entry's URL (title) opens.
    if (isVisible())
      handleBack();
    WebBookmark entry = (WebHistoryEntry)catItem;
    BrowserManager.getInstance().openUrl(entry.url, true);
  }
  public final int insertItem(ConfigNode item)
  {
    // Once the list holds 200 or more items, trimTo(199) runs before the new item is inserted.
    if (items.size() > 199)
      trimTo(199);
    return super.insertItem(item);
  }
  public final void onShow()
  {
  }


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("HistoryList");
}

public static void staticSuperCleaningRoutine()
{
   // Clears the singleton, so the next getInstance call builds a fresh list.
   instance = null;
}



}
