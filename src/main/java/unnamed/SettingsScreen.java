/*
 * A single settings form. getInstance creates it on first use. Components register through
 * addLink, which maps a URL to a Service and inserts an entry row for it ahead of the settings
 * list. openLink, the Open command and item activation all end in the Service's open(), and
 * removeLink drops both the mapping and the row. urlToItem and linkedItems are the shared state
 * these calls keep in step.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class SettingsScreen extends BaseForm {
    public Hashtable urlToItem = new Hashtable();
    public Vector linkedItems = new Vector();
    public static SettingsScreen instance;
    private Command openCommand;
    private CollapsibleBlock settingsList;

    private SettingsScreen() {
        super(Strings.lookup("Settings"), null, false);
        instance = this;

        this.openCommand = new Command(Strings.lookup("Open"), Command.ITEM, 0);

        // Kept as a field because addLink inserts new entries at its current index.
        this.settingsList = (CollapsibleBlock) this.addItem(
                new CollapsibleBlock(this, "", -1, true,
                                     (byte) 1));
        this.settingsList.setAttributes(8);

        this.addLine(" ");

        BaseItem versionInfo = this.addText(Strings.lookup("Version") + ": " + Strings.displayVersion, 8
        );
        versionInfo.foregroundColor = 0x808080;
        // The version line opens the about screen.
        ((TextBlock) versionInfo).url = "native:about";

        this.addItem(new CollapsibleBlock(this, "", -1, true,
                (byte) 2));
    }

    public final boolean isSearchable() {
        return false;
    }

    /**
     * Synchronized so that concurrent first calls build only one screen.
     */
    public static synchronized SettingsScreen getInstance() {
        if (instance == null) {
            instance = new SettingsScreen();
        }
        return instance;
    }

    public final void show() {
        super.show();
        // Scrolls back to the top each time the screen is shown.
        this.scrollTo(0);
    }

	public final void addLink (final String url, final Service item, final String description) {
		// An empty URL still adds the entry, but the entry cannot then be reached through
		// openLink.
		if (!StringUtil.isEmpty(url)) {
			urlToItem.put(url, item);
		}
		// A Service that is already listed gets no second row, though its URL mapping is still
		// replaced.
		if (!linkedItems.contains(item)) {
			linkedItems.addElement (item);

			// insert an entry for the item in front of the settings list
			insertItem(new EntryItem(this, description, null, null,
					1, null, null), items.indexOf (settingsList)).setData(item).setDataType("URL");
		}
	}

	public final void removeLink (final String url, final Service node) {
		if (!StringUtil.isEmpty(url)) {
			urlToItem.remove (url);
		}
		linkedItems.removeElement (node);

		// The scan holds the items lock; focus is cleared first, and only the first row whose data
		// is node is removed.
		synchronized (this.items) {
			clearFocus ();

			// Find the item corresponding to node.
			for (int i = 0; i < this.items.size (); i++) {
				final BaseItem item = (BaseItem) items.elementAt (i);
				if (item.getData() == node) {
					items.removeElementAt(i);
					break;
				}
			}
		}
	}

	public final void openLink(String url) {
		if (StringUtil.isEmpty(url)) {
			return;
		}

		// see if we have an item that corresponds to this URL:
		Service item = (Service) urlToItem.get(url);
		// Other URLs go to the handler of their scheme.
		if (item != null) {
			item.open();
		} else {
			super.openLink(url);
		}
	}

    public final boolean isEditable() {
        return true;
    }

    public final Vector getCommands() {
        Vector cmds = super.getCommands();
        // The Open command is added to the commands the base form supplies.
        addCommand(cmds, this.openCommand);
        return cmds;
    }

    private void openSelected() {
        BaseItem item = getFocusedItem();
        if (item != null) {
            // The focused row's data is cast to Service, so this expects a row that addLink added.
            Service node = (Service) item.getData();
            node.open();
        }
    }

    public final boolean onItemActivated(BaseItem item) {
        // the version line is a link of its own
        if (!(item.getData() instanceof Service)) return false;
        openSelected();
        return true;
    }

    public final boolean handleCommand(Command c) {
        if (c == this.openCommand) {
            this.openSelected();
            return true;
        }
        return false;
    }

    public final String getTitle() {
        return Strings.lookup("Settings");
    }

    public final void handleBack() {
        super.close();
    }

	static {
		MultiME.classLoaded("SettingsScreen");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("SettingsScreen");
	}

	public static void staticSuperCleaningRoutine () {
		SettingsScreen.instance = null;
	}
}
