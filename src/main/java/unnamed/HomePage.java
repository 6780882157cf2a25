package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import multime.MultiME;

// Home page screen
public final class HomePage extends BaseForm implements Service, CommandListener, ValueReader, BrowserHost, PageListener
{
    private Command refreshCommand;
    private Command separatorCommand;
    public BrowserWindow contentPane;


    /** The single instance of this form */
    private static HomePage instance;

    /** The top level commands */
    private Command settingsCommand;
    private Command logoutCommand;
    private Command exitCommand;

    /** Items received from the server */
    private static Vector pendingItems;

    /**
     * Registers the class load with MultiME and creates the shared pending list;
     * staticClinitSuperClone repeats these same two steps.
     */
    static
    {
        MultiME.classLoaded("HomePage");
        pendingItems = new Vector();
    }


    /** Gets the single instance of this form */
    public synchronized static HomePage getInstance()
    {
        // Synchronized so concurrent callers all get the same single instance.
        if(instance == null) instance = new HomePage();
        return instance;
    }


    /** Creates this screen */
    private HomePage()
    {
        super(Strings.appName, null, false);

        // if the title image is available
        Image im;
        // The title image is set only when it loaded and is not the shared empty placeholder
        // image.
        if((im = UiAssets.loadImage(UiAssets.titleImageKey)) != null && im != UiAssets.emptyImage)
        {
            // set the title image
            setTitleImage(im);
        }



        // create the top level commands
        refreshCommand = new Command(Strings.lookup("Refresh"), Command.SCREEN, 0);
        settingsCommand = new Command(Strings.lookup("Settings"), Command.SCREEN, 1);
        separatorCommand = new Command("-", Command.SCREEN, 900);
        new Command(Strings.lookup("Go offline"), Command.SCREEN, 909);
        new Command(Strings.lookup("Go online"), Command.SCREEN, 909);
        logoutCommand = new Command(Strings.lookup("Logout"), Command.SCREEN, 910);
        exitCommand = new Command(Strings.lookup("Exit"), Command.SCREEN, 1000);
        AppInit.run();

        // prepare the content pane to show items
        contentPane = BrowserWindow.create(false, true);
        // The pane stays busy until reloadPage clears it.
        contentPane.setBusy(true);
        FormSetup.prepare(contentPane.form);
        contentPane.setForm(contentPane.form);


        // prepare the menu
        Vector menu = new Vector();
        // Menu order follows the command priorities 0, 1, 900, 910 and 1000, so refresh comes
        // first and exit last.
        addCommand(menu, refreshCommand);
        addCommand(menu, settingsCommand);
        addCommand(menu, separatorCommand);
        addCommand(menu, logoutCommand);
        addCommand(menu, exitCommand);

        // populate the page with the commands
        contentPane.populate(menu, this, true);

        // register this instance as the reader of Packet values
        MORANGE.instance.network.dispatcher.registerProcessor(Packet.nsiRadix, this);
        ServiceLocator.register(this);
    }


    /** Notifies the application on a command action */
    public final void commandAction(Command cmd, Displayable dis)
    {
        // let the preview object process this command action first (if relevant)
        if(MultiME.previewCommandAction(this, cmd, dis)) return;

        // process the general application's menu commands
        if(cmd == refreshCommand)
        {
        	refresh();
        }
        else if(cmd == settingsCommand)
        {
        	// Remote settings open only when remote settings are enabled and the network state is
        	// 1; any other state falls back to the local settings screen.
        	if (MORANGE.instance.remoteSettings == true && MORANGE.instance.network.state == 1) {
				super.openLink("moapp:mohomepage:ShowSettings");
			} else
				SettingsScreen.getInstance().show();
        }

        else if(cmd == logoutCommand)
        {
            // The command passed here matches the payloads the MenuCommand branch below checks for
            // logout and exit.
            contentPane.form.showConfirm(Strings.lookup("Confirm to logout?"), 12, logoutCommand);
        }
        else if(cmd == exitCommand)
        {
            contentPane.form.showConfirm(Strings.lookup("Confirm to exit?"), 12, exitCommand);
        }

        // process MenuCommand objects
        else if(cmd instanceof MenuCommand)
        {
            MenuCommand menuCmd = (MenuCommand) cmd;
            // only for kinds 1 and 2
            if(menuCmd.kind == 1 || menuCmd.kind == 2)
            {
                // MenuCommand kinds other than 1 and 2 are ignored, as are payloads other than
                // logout and exit.
                if(menuCmd.payload == logoutCommand) MORANGE.instance.logout();
                else if(menuCmd.payload == exitCommand) MORANGE.instance.destroyApp(true);
            }
        }
    }

    /* The tab title is "Home" */
    public final String getTitle()
    {
        return "Home";
    }


    /** Shows this form on the display of the application */
    public final void show()
    {
    	showHome();
    }

    public final void showHome(){
        // The login screen is shown only when the user is not logged in and the network state is
        // 0. In every other case the page is refreshed, even if no one is logged in.
        //if not logged in yet and not connected to the server
        if(!MORANGE.instance.loggedIn && MORANGE.instance.network.state == 0)
        {
            LoginScreen.getInstance().show();
            return;
        }
        //reload
        contentPane.refresh();
    }


    /** Saves the home page data to the persistent store */
    public final void saveHomepage(Object context, BaseForm form, byte[] data)
    {
        // A null form or null data writes nothing.
        if(form == null || data == null) return;

        // save the home page to the persistent store
        RecordFile.write("".concat("homepage").concat(""+MORANGE.instance.accountId), data);
    }


    /** Ticker update (a new msg) */
    public final void onMessage(String status)
    {
    }

    /** Reloads ourselves */
    public final void reloadPage(boolean byUser)
    {
        // The listener is set before load, and busy is cleared, unlike in restoreFromStore.
        contentPane.setUrl(BrowserHost.homeUrl);
        contentPane.setBusy(false);
        contentPane.setListener(this);
        contentPane.form.setUrl(BrowserHost.homeUrl);
        contentPane.navigate(BrowserHost.homeUrl, null, contentPane.form, null, byUser);
    }


    /** Reloads ourselves */
    public final void refresh()
    {
        // reload the page now with byUser = true
        reloadPage(true);
    }


    /** Loads URL from record store */
    public final void restoreFromStore()
    {
        // get the homepage url
        String homeUrl = BrowserHost.homeUrl;

        // if there is no data locally available yet
        if(!RecordCache.hasData(homeUrl))
        {
            // restore homepage from the record store
            byte[] us;
            // This key must match saveHomepage's key, for example account 42 gives "homepage42".
            // The stored copy is used only when the cache has nothing for the home URL.
            if((us = RecordFile.read("".concat("homepage").concat(""+MORANGE.instance.accountId))) != null)
            {
                // log the restore
                MORANGE.instance.logger.log("RHFS");
                // store the page
                RecordCache.storeData("0", homeUrl, us);
            }
        }

        // finally load/reload the home
        contentPane.setBusy(true);
        // The listener is set before load so this form receives the load events.
        contentPane.setListener(this);
        contentPane.openUrl(null, homeUrl, 0, null);
    }


    /** @see Service interface: the cached home page, then the server's */
    public final void onLogin()
    {
        restoreFromStore();
        if(RecordCache.hasData(BrowserHost.homeUrl)) reloadPage(true);
    }


    /** @see Service interface */
    public final void onLogout()
    {
        contentPane.stop();
        contentPane.reset();
        contentPane.setBusy(true);
    }


    /** @see Service interface */
    public final void onReset()
    {
        reloadPage(false);
    }


    /** @see Service interface */
    public final void open()
    {
        show();
    }


    /** Links of the home entries open in the home page's window */
    public final void openLink(String url)
    {
        contentPane.form.openLink(url);
    }


    /** @see BrowserHost interface */
    public final String getName()
    {
        return "HomeInterface";
    }


    /** @see BrowserHost interface */
    public final void goHome()
    {
        show();
    }


    /** @see BrowserHost interface */
    public final void reload()
    {
        refresh();
    }


    /** @see BrowserHost interface */
    public final void stopLoading()
    {
        contentPane.stop();
    }


    /** @see BrowserHost interface */
    public final void goBack()
    {
        contentPane.form.handleBack();
    }


    /** @see BrowserHost interface: adds or replaces the entry */
    public final void putEntry(EntryItem item)
    {
        upsertItem(contentPane.form, item);
    }


    /** @see BrowserHost interface: takes the entry with the id off the page (ChatNotifier, no chats left) */
    public final void removeEntry(int id)
    {
        removeById(contentPane.form, id);
    }


    /** @see BrowserHost interface */
    public final BaseForm getCurrentForm()
    {
        return contentPane.form;
    }


    /** @see BrowserHost interface */
    public final void close()
    {
        contentPane.form.close();
    }


    /** @see Service interface */
    public final void onPause()
    {
        // nothing here.
    }


    /** @see Service interface */
    public final void onResume()
    {
    }


    // Adds the new items to the form
    private static boolean addAll(Vector newItems, DisplayPage form)
    {
        // The form's entries lock is held for the whole batch so item additions are not
        // interleaved with other updates.
        Vector entries = form.items;
        boolean wasAdded = false;
        synchronized(entries)
        {
            // prepare the new items
            form.clearBusy();

            for(int i = 0; i < newItems.size(); i++)
            {
            	Object s ;
                // add each home entry of the new item list
                if((s = newItems.elementAt(i)) instanceof HomeEntry)
                {
                    wasAdded = form.addItem((HomeEntry)s) || wasAdded;
                }
            }
        }
        return wasAdded;
    }

    
    private void addAndAlert(Vector newItems)
    {
        addAll(newItems, contentPane.form);

        // Notifies with the event settings; the sound path is null when sound is disabled. The
        // return value of addAll is not checked, so the alert fires regardless.
        MORANGE.instance.notifyUser(1000, MORANGE.vibrateOnAlert, MORANGE.lightOnAlert, MORANGE.toneOnAlert, MORANGE.soundOnAlert? "/home/alert.amr": null);
    }


    private static EntryItem findById(Vector haystack, int id)
    {
        synchronized(haystack)
        {
            BaseItem s;
            // for each item in the vector
            for(int i = 0; i < haystack.size(); i++)
            {
                // Non-EntryItem items are skipped. Every element must be a BaseItem, or the cast
                // throws. The first item with a matching id wins.
                if((s = (BaseItem)haystack.elementAt(i)) instanceof EntryItem)
                    if(((EntryItem) s).id == id) return(EntryItem) s;
            }

            // not found
            return null;
        }
    }


    public static void removeById(DisplayPage form, int id)
    {
        // removes the item containing the given id from the form
        form.removeItem(findById(form.items, id));

        // remove the item from the pendingItems vector
        pendingItems.removeElement(findById(pendingItems, id));
    }


    /**
     * Each id must be an Integer; a failed cast propagates to putValue, which logs it.
     */
    private void removeByIds(Vector ids)
    {
        // removes all items found in this given list of ids
        DisplayPage form = contentPane.form;
        synchronized(form.items)
        {
            // prepare the new form
            form.clearBusy();
            // Redraw is off while removing so the form is not repainted once per item.
            form.setRedraw(false);

            for(int i = 0; i < ids.size(); i++)
            {
                removeById(form, ((Integer) ids.elementAt(i)).intValue());
            }
            form.setRedraw(true);
        }
    }


    public static void upsertItem(DisplayPage form, EntryItem p)
    {
    	// Items that are not HomeEntries are ignored entirely.
    	if (!(p instanceof HomeEntry))
    		return;
        synchronized(form.items)
        {
            // if an item with the given id is not contained in the form already
            EntryItem s;
            // An existing item with the same id is replaced in place; otherwise the item is
            // appended.
            if((s = findById(form.items, p.id)) == null)
            {
                // the item is new, so add it
                form.addItem((HomeEntry)p);
            }
            else form.replaceItem(s, p);
        }

        // if item id matches any of the pending items
        synchronized(pendingItems)
        {
            EntryItem s;
            // Keeps at most one pending entry per id, with the latest version at the end.
            if((s = findById(pendingItems, p.id)) != null)
            {
                pendingItems.removeElement(s);
            }

            // add the item to pending items
            pendingItems.addElement(p);
        }
    }


    private void updateItems(Vector newItems)
    {
        // refresh the items on the UI
        DisplayPage form = contentPane.form;
        synchronized(form.items)
        {
            // prepare the new form
            form.clearBusy();
            form.setRedraw(false);

            // for each item
            for(int i = 0; i < newItems.size(); i++)
            {
                // Every element must be an EntryItem or the cast throws into putValue's handler.
                upsertItem(form, (EntryItem) newItems.elementAt(i));
            }
            form.setRedraw(true);
        }
    }


    /** @see ValueReader interface */
    public final ListRequest readValue(int type, InputStream in) throws IOException
    {
        // return a new Packet if its type is expected
        if(type == Packet.nsiRadix) return new Packet().readFrom(in);
        // Other value types are left to other readers.
        return null;
    }


    /**
     * Receives notifications from the server and processes them (alerts, removals or updates)
     */
    public final void putValue(String key, ListRequest value)
    {
        // if the value object is not valid, return immediately
        if(!DataIO.isValid(value, this)) return;

        Packet content;

        // define the next action depending on the received instance
        if(value instanceof Packet)
        try
        {
            // Kind 101 adds and alerts, 102 removes by id, and 103 adds or replaces. Any other
            // kind is ignored.
            switch((content = (Packet) value).kind)
            {
                case 101:
                    addAndAlert(content.values);
                    break;

                case 102:
                    removeByIds(content.values);
                    break;

                case 103:
                    updateItems(content.values);
                    break;
            }
        }
        catch(Exception e)
        {
            // Failures are logged and not rethrown, so one bad packet does not stop later ones.
            MORANGE.instance.logger.log("ProcessNotifier: ".concat(""+e));
        }
    }


    /** Re-runs the static initialisation */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("HomePage");
        pendingItems = new Vector();
    }


    /** Clears the static state */
    public static void staticSuperCleaningRoutine()
    {
        instance = null;
        // Until staticClinitSuperClone runs again, upsertItem and removeById throw on the null
        // pending list.
        pendingItems = null;
    }
}
