package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * Singleton list of web bookmarks, with an Edit command for the selected row.
 */
public final class BookmarksScreen extends ItemListScreen
{

  public static BookmarksScreen instance;
  
  private static Command editCommand;

  static
  {
    MultiME.classLoaded("gx");
  }
  
  private BookmarksScreen()
  {
    super(Strings.lookup("Bookmarks"), -1);
    
    // The constructor stores itself, so getInstance returns the object it just created.
    instance = this;

    // Priority one after newCommand places Edit after New in the menu.
    editCommand = new Command(Strings.lookup("Edit"), 
        Command.SCREEN, 
        newCommand.getPriority() + 1);
  }

  public static synchronized BookmarksScreen getInstance()
  {
    if (instance == null)
    {
      new BookmarksScreen();
    }

    return instance;
  }

  public final ConfigNode createItem(int rowSelected)
  {
    ag bm = new ag(rowSelected);
    
    return bm;
  }

  public final boolean handleCommand(Command action)
  {
    boolean handled = false;
    
    if(action==editCommand)
    {
      new EditBookmarkScreen().setBookmark((ag) super.getCurrentItem());
      handled = true;
    }
    
    return handled;
  }

  public final void addCommands(Vector list)
  {
    // Edit is offered only while an item is selected.
    if(super.getCurrentItem()!=null)
    {
      super.addCommand(list, editCommand);
    }
  }

  public final void removeItem(ConfigNode item, boolean isCurrent)
  {
    if (item == null || !(item instanceof ag))
    {
      return;
    }

    ag url = (ag) item;
    
    removeEntry(url);
    removeElement(url);
  }

  public final void onItemOpened(ConfigNode item)
  {
    if (!(item instanceof ag))
    {
      return;
    }
    
    // Opening a bookmark closes the list first.
    if(isVisible())
    {
      handleBack();
    }

    ag url = (ag) item;
    
    // title holds the URL.
    BrowserManager.getInstance().openUrl(url.title, true);
  }

  public final void addNewItem()
  {
    new EditBookmarkScreen().show();
  }
  
  public static void saveBookmark(ItemListScreen form, ag bookmark)
  {
    // An existing match keeps its object. Its fields are copied from the new bookmark, its entry
    // is rewritten, and it becomes the selected row.
    ag old = (ag) form.findItemIn(bookmark);

    if (old == null)
    {
      form.insertItem(bookmark);
    }
    else
    {
      old.copyFrom(bookmark);
      form.addEntry(old, false);
      form.removeElement(old);
      form.addSelected(old);
    }
    
    form.refreshView();
  }

  public final void loadItems()
  {
    super.loadItems();

    // The list is locked while clearing the icon bytes of every loaded bookmark.
    synchronized(items)
    {
      for(int i=0; i<items.size(); i++)
      {
        ag b = (ag) items.elementAt(i);
        
        b.clearIconBytes();
      }
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("gx");
  }

  public static void staticSuperCleaningRoutine()
  {
    instance = null;
    editCommand = null;
  }
}
