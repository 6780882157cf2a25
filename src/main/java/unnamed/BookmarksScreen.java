/*
 * Shows the stored web bookmarks as a list screen with one shared instance, which the first
 * getInstance call creates. Selecting Edit or adding a new entry opens an EditBookmarkScreen. Its
 * save comes back through the static saveBookmark, which either inserts a new item or updates the
 * matching one in place. Opening an item leaves the list and hands its URL to the BrowserManager.
 * staticSuperCleaningRoutine clears both statics, so the next getInstance builds a fresh screen
 * and command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class BookmarksScreen extends ItemListScreen
{

  public static BookmarksScreen instance;
  
  private static Command editCommand;

  static
  {
    MultiME.classLoaded("BookmarksScreen");
  }
  
  private BookmarksScreen()
  {
    super(Strings.lookup("Bookmarks"), -1);
    
    instance = this;

    // Ranked one after the inherited newCommand, so Edit sits right after it among the commands.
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
    return new WebBookmark(rowSelected);
  }

  public final boolean handleCommand(Command action)
  {
    boolean handled = false;
    
    if(action==editCommand)
    {
      new EditBookmarkScreen().setBookmark((WebBookmark) super.getCurrentItem());
      handled = true;
    }
    
    return handled;
  }

  public final void addCommands(Vector list)
  {
    // Edit is offered only while some bookmark is selected, because handleCommand casts the
    // current item and opens it for editing.
    if(super.getCurrentItem()!=null)
    {
      super.addCommand(list, editCommand);
    }
  }

  public final void removeItem(ConfigNode item, boolean isCurrent)
  {
    if (item == null || !(item instanceof WebBookmark))
    {
      return;
    }

    WebBookmark bookmark = (WebBookmark) item;
    
    // The bookmark leaves both the stored entries and the shown list.
    removeEntry(bookmark);
    removeElement(bookmark);
  }

  public final void onItemOpened(ConfigNode item)
  {
    if (!(item instanceof WebBookmark))
    {
      return;
    }
    
    // Opening a bookmark closes the list first.
    if(isVisible())
    {
      handleBack();
    }

    WebBookmark bookmark = (WebBookmark) item;
    
    BrowserManager.getInstance().openUrl(bookmark.url, true);
  }

  public final void addNewItem()
  {
    new EditBookmarkScreen().show();
  }
  
  public static void saveBookmark(ItemListScreen form, WebBookmark bookmark)
  {
    // findItemIn looks for an equal bookmark already in the list. When there is none, the new
    // bookmark is inserted. Otherwise the existing object takes the new values, is stored again,
    // and is taken out of the view and added back as selected, so the same object stays in use.
    WebBookmark old = (WebBookmark) form.findItemIn(bookmark);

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

    synchronized(items)
    {
      // After the base load, each bookmark's icon bytes are dropped, with the lock on items held
      // for the whole walk.
      for(int i=0; i<items.size(); i++)
      {
        WebBookmark b = (WebBookmark) items.elementAt(i);
        
        b.clearIconBytes();
      }
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("BookmarksScreen");
  }

  public static void staticSuperCleaningRoutine()
  {
    instance = null;
    editCommand = null;
  }
}
