package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class EditBookmarkScreen extends BaseForm implements Displayable2
{
  public WebBookmark bookmark;
  // Title, URL, Show on Home page.
  private TextItem titleField = (TextItem) addItem(new TextItem(this, Strings.lookup("Title"), null, "", 100, 0, false, -1));
  /**
   * Constraint 4 is TextField.URL.
   */
  private TextItem urlField = (TextItem) addItem(new TextItem(this, Strings.lookup("URL"), null, "http://", 100, 4, false, -1));
  private CheckBox homepageCheckbox = (CheckBox) addItem(new CheckBox(this, Strings.lookup("Show in homepage"), false));
  
  static
  {
    MultiME.classLoaded("EditBookmarkScreen");
  }

  public EditBookmarkScreen()
  {
    super(Strings.lookup("Edit Bookmark"), null, false);

    refreshView();
  }
  
  public final void setBookmark(WebBookmark bm)
  {
    this.bookmark = bm;
    BookmarksScreen.getInstance().notifyAdded(this.bookmark);
    this.titleField.setText(this.bookmark.title);
    this.urlField.setText(this.bookmark.url);
    this.homepageCheckbox.checked = this.bookmark.flagged;
    show();
  }

  private void saveBookmark()
  {
    // The icon and icon bytes carry over from the bookmark being edited, and the time is taken
    // fresh at each save. With no bookmark being edited, both icon values are null.
    WebBookmark bm = new WebBookmark(this.urlField.getText(), this.titleField.getText(), 
        this.bookmark == null ? null : this.bookmark.iconBytes, 
            this.bookmark == null ? null : this.bookmark.icon, 
                System.currentTimeMillis(), this.homepageCheckbox.checked);
    
    // A changed URL is a new bookmark; the old one goes, or both would be listed.
    if (this.bookmark != null && !StringUtil.equalsText(this.bookmark.url, bm.url))
      BookmarksScreen.getInstance().removeItem(this.bookmark, true);
    BookmarksScreen.saveBookmark(BookmarksScreen.getInstance(), bm);
  }

  public final void addCommands(Vector items)
  {
    this.addCommand(items, saveCommand);
  }

  public final boolean handleCommand(Command comm)
  {
    if(comm == saveCommand)
    {
      this.saveBookmark();
      this.handleBack();
      return true;
    }

    return false;
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("EditBookmarkScreen");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
