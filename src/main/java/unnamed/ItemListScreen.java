package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Form that display a filterable list of Item in multi-selectable list.
 */
public class ItemListScreen extends BaseForm implements Runnable {
	// Shared commands
	private static Command OPEN_CMD;
	private static Command NEW_CMD;
	private static Command DELETE_CMD;
	private static Command SELECT_ALL_CMD;
	private static Command SELECT_NONE_CMD;
	private static Command SEARCH_CMD;

	private int insertIndex;

	// Lists item that have been selected
	public Vector selectedItems;

	public SearchFilter searchFilter;

	public Command newCommand;
	public Command openCommand;
	public Command deleteCommand;
	public Command selectAllCommand;
	public Command selectNoneCommand;
	public Command searchCommand;
	public Command exitCommand;

	// Data Loader for this list
	public DataRecordStore store;

	public Object currentAction;

	// whether to show selected item count
	public boolean showCount = true;

	// shown instead of the default text while the list is empty
	public String emptyMessage;

	// token identifying the delete request
	public static Object deleteToken;
	// used to parse custom parameter to be processed by run function
	public Object pendingData;
	private Object lock = new Object();

	static {
		MultiME.classLoaded("ItemListScreen");
		OPEN_CMD = new Command(Strings.lookup("Open"), Command.ITEM, 1);
		NEW_CMD = new Command(Strings.lookup("New"), Command.SCREEN, 100);
		DELETE_CMD = new Command(Strings.lookup("Delete"), Command.SCREEN, 200);
		SELECT_ALL_CMD = new Command(Strings.lookup("Select all"), Command.SCREEN, 400);
		SELECT_NONE_CMD = new Command(Strings.lookup("Select none"), Command.SCREEN, 500);
		// Priority is 100 below the back command's, so Search ranks ahead of Back.
		SEARCH_CMD = new Command(Strings.lookup("Search"), Command.SCREEN, backCommand.getPriority() - 100);
		deleteToken = new Object();
	}

	/**
	 * This is constructor the create a empty list
	 * 
	 * @param title:       the title of list
	 * @param insertIndex: insertion mode passed when adding items
	 */
	public ItemListScreen(String title, int insertIndex) {
		super(title, null, false);
		selectedItems = new Vector();
		this.searchFilter = null; // default value
		this.insertIndex = insertIndex;
		openCommand = OPEN_CMD;
		newCommand = NEW_CMD;
		searchCommand = SEARCH_CMD;
		deleteCommand = DELETE_CMD;
		selectAllCommand = SELECT_ALL_CMD;
		selectNoneCommand = SELECT_NONE_CMD;
		exitCommand = backCommand;
	}

	/**
	 * Sets the marked flag of all selectable items.
	 * 
	 * @param check (New status)
	 */
	private void setAllMarked(boolean check) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				ConfigNode ts;
				if ((ts = itemAt(items, i)) != null) {
					if (ts.selectable)
						ts.checked = check;
				}
			}
		}
		refreshView();
		repaint();
	}

	/**
	 * Enters the given action mode and marks all selectable items.
	 */
	public final void setCurrentAction(Object command) {
		currentAction = command;
		setAllMarked(true);
		refreshView();
		repaint();
	}

	/**
	 * Leaves the current action mode and unmarks / unchecks all items.
	 */
	public final void cancelAction() {
		currentAction = null;
		setAllMarked(false);
		// setAllMarked only writes the checked field, while uncheckAll also goes through
		// setChecked for each selectable item.
		uncheckAll();
		refreshView();
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		if (!MultiME.previewCommandAction(this, c, d)) {
			hideProgress(); // reset the cancel flag
			if (!handleCommand(c)) {
				// Open passes the focused item to onItemOpened. With no focus nothing happens.
				if (c == openCommand) {
					ConfigNode item;
					if ((item = getCurrentItem()) != null) {
						onItemOpened(item);
					}
				} else if (c == deleteCommand) {

					// The first Delete enters delete mode with every selectable item marked. A
					// second Delete asks for confirmation only when at least one item is checked;
					// otherwise nothing happens.
					if (currentAction == null) {
						setCurrentAction(deleteCommand);
					} else if (countChecked() > 0) {
						// try to confirmation when selecteds items
						showConfirm(Strings.lookup("Confirm to delete?"), 12, deleteToken);
					}
				} else if (c instanceof MenuCommand) {
					// this is jobs from the confirm form
					MenuCommand menu = (MenuCommand) c;
					switch (menu.kind) {
					case 2:
						// Compared by identity with the current deleteToken. A token replaced by
						// staticClinitSuperClone after the confirm was shown will not start a
						// delete.
						if (menu.payload == deleteToken) // delete command
							requestDelete();
						break;
					case 3:
						break;
					case 4:
						// Cancel from the progress form ends progress and sets cancelled so a
						// running delete loop stops. It also wakes any thread waiting on the
						// payload object; a null payload only sets the flag.
						hideProgress();
						cancelled = true;
						Object token = menu.payload;
						if (token != null) {
							synchronized (token) {
								token.notifyAll();
							}
						}
						break;
					default:
					}
				} else if (c == exitCommand) {
					handleBack(); // back
				} else if (c == newCommand) { // New item
					addNewItem();
				} else if (c == selectAllCommand) { // Select all
					checkAll();
				} else if (c == selectNoneCommand) { // Deselect all
					uncheckAll();
				} else if (c == searchCommand) {
					CanvasScreen.instance.toggleSearch();
				}
			}
		}
	}

	/**
	 * Get the commands for this form
	 */
	public final Vector getCommands() {
		Vector commands = new Vector();
		addCommand(commands, exitCommand);
		if (currentAction != null) {
			addCommand(commands, exitCommand);
			addCommand(commands, selectAllCommand);
			addCommand(commands, selectNoneCommand);
			// In delete mode the list returns here, before custom commands are appended.
			if (currentAction == deleteCommand) {
				addCommand(commands, deleteCommand);
				return commands;
			}
		} else {
			addCommand(commands, newCommand);
			addCommand(commands, searchCommand);
			if (!items.isEmpty()) {
				// search command
				addCommand(commands, searchCommand);
				// delete command, select command for batch process
				addCommand(commands, deleteCommand);
			}

			// Open is offered only while an item has focus.
			if (getCurrentItem() != null) {
				addCommand(commands, openCommand);
			}
		}
		addCommands(commands); // custom commands
		return commands;
	}

	public void handleBack() {
		// Back inside an action mode leaves the mode instead of closing the form.
		if (currentAction != null) {
			cancelAction();
			// cancel command
		} else {
			close();
		}
	}

	/**
	 * Find the index of a task/note in a list.
	 * 
	 * @param items (vector of task/note)
	 * @param item (task/note)
	 * @return the index of the task/note.
	 */
	public static int indexOfItem(Vector items, ConfigNode item, int insertOrSearch) {
		return DataIO.insertSorted(items, item, insertOrSearch);
	}

	/**
	 * Check item is contains in the search condition of filter or not. If <b>true</b>:
	 * select item otherwise: unSelect item
	 */
	private void updateSelection(ConfigNode item) {
		if (item != null) {
			boolean matches;
			// Keeps selectedItems in step with the filter: a match is added once, a non-match is
			// removed, and the check mark is set to the match result.
			if (matches = item.matchesFilter(searchFilter)) {
				if (!selectedItems.contains(item))
					selectedItems.addElement(item);
			} else {
				selectedItems.removeElement(item);
			}
			item.setChecked(matches, false); // for default selection
		}
	}

	/**
	 * Adds the item to the list and updates its selection state.
	 */
	public final void addSelected(ConfigNode item) {
		indexOfItem(items, item, insertIndex);
		updateSelection(item);
		refreshView();
	}

	/**
	 * Select again from {@link BaseForm#items} and {@link SearchFilter}. 
	 * It should depend on {@link #updateSelection(ConfigNode)} to do so
	 * 
	 */
	public final void refreshSelection() {
		// Updates are suspended while every item is re-matched, and resumed after.
		setUpdating(false);
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				updateSelection(itemAt(items, i));
			}
		}
		setUpdating(true);
	}

	/**
	 * Refresh commands if the list view is the current form.
	 */
	public final void updateCommands() {
		if (isVisible())
			repaint();
	}

	/**
	 * This method is called each time the view is shown. It refreshes the commands.
	 */
	public void onShow() {
		updateCommands();
	}

	/**
	 * Clear items and selected items.
	 */
	public final void clearSelection() {
		synchronized (selectedItems) {
			selectedItems.removeAllElements();
		}
		super.clear();
	}

	/**
	 * Removes the item from the selected items and from the list, then refreshes the commands.
	 */
	public final void removeElement(BaseItem t) {
		synchronized (selectedItems) {
			selectedItems.removeElement(t);
		}
		super.removeItem(t);
		updateCommands();
	}

	/**
	 * Add all items from vector
	 * 
	 */
	public final void addAll(Vector vector) {
		addAllItems(vector, true);
	}

	/**
	 * Add all items from vector
	 * 
	 * @param clear (whither to clear current item)
	 */
	public final void addAllItems(Vector vector, boolean clear) {
		if (clear)
			clearSelection();
		setUpdating(false);
		for (int i = 0; i < vector.size(); i++) {
			ConfigNode item = itemAt(vector, i);
			if (item != null) {
				addSelected(item);
			}
		}
		setUpdating(true);
	}

	/**
	 * This method gets the current selected item.
	 * @return The current selected item.
	 */
	public final ConfigNode getCurrentItem() {
		return (ConfigNode) super.getFocusedItem();
	}

	/**
	 * Same as vector.elementAt, cast to {@link ConfigNode}.
	 * @param vector
	 * @param i
	 * @return item at index
	 */
	private static ConfigNode itemAt(Vector vector, int i) {
		return (ConfigNode) vector.elementAt(i);
	}

	/**
	 * This method iterates through the vector seeking given node. 
	 * @param vector
	 * @param node
	 * @return The node if found <b>null</b> otherwise.
	 */
	public static ConfigNode findItem(Vector vector, ConfigNode node) {
		// A null node, or a null or empty vector, gives null. Otherwise the node itself is
		// returned if contained, else the first element for which isSameNode holds.
		if (node != null && vector != null && !vector.isEmpty()) {
			if (vector.contains(node))
				return node;
			synchronized (vector) { // iterate through vector of nodes
				for (int i = 0; i < vector.size(); i++) {
					ConfigNode data;
					if ((data = (ConfigNode) vector.elementAt(i)) != null) { // compare
						// nodes
						if (data.isSameNode(node))
							return data;
					}
				}
			}
		}
		return null;
	}

	/**
	 * This method iterates through the vector seeking given node.
	 * @param node
	 * @return The node if found <b>null</b> otherwise.
	 */
	public final ConfigNode findItemIn(ConfigNode node) {
		return findItem(items, node);
	}

	/**
	 * This method changes the check instance variables of all the items at once.
	 * @param check : New check status.
	 */
	private void setAllChecked(boolean check) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				ConfigNode ts;
				if ((ts = itemAt(items, i)) != null) {
					if (ts.selectable)
						ts.setChecked(check);
				}
			}
		}
		refreshView();
		repaint();
	}

	public final void checkAll() {
		setAllChecked(true);
	}

	public final void uncheckAll() {
		setAllChecked(false);
	}

	/**
	 * This method checks the check status of all items.
	 * @return checked Number
	 */
	public final int countChecked() {
		int count = 0;
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				ConfigNode ts = itemAt(items, i);
				if (ts != null && ts.isChecked())
					count++;
			}
		}
		return count;
	}

	/**
	 * this method will delete all old items (from index <tt>length</tt> to bottom).
	 * @param length (the number of item should keep from the top)
	 */
	public final void trimTo(int length) {
		// Zero or a negative length returns without removing anything, so trimTo(0) keeps the
		// whole list.
		if (length <= 0)
			return;

		synchronized (items) {
			refreshView();
			if (items.size() > length) {
				if (store != null)
					store.lockAll();
				// Removes from the end. With 10 items, trimTo(4) removes indices 9 down to 4 and
				// keeps the first four. The loader is locked around the batch.
				while (items.size() > length)
					removeItem(itemAt(items, items.size() - 1),true);
				if (store != null) 
					store.unlockAll();
				
			}
		}

	}

	////////////////////////////////
	//  Delete Implementation              /
	////////////////////////////////

	/**
	 * this method will run in seperate thread and call to {@link #performDelete(Object)}
	 * with {@link #pendingData}
	 */
	public final void runWithProgress(Object data) {
		// Thread start happens while this lock is held, so run() cannot take the lock before
		// wait() releases it, and its notify is never missed. The caller returns once pendingData
		// has been handed over, not when the delete ends. An exception from wait is swallowed.
		synchronized (lock) {
			pendingData = data; // parsing data
			new Thread(this).start(); // start new thread
			try {
				lock.wait(); // wait for notify
			} catch (Exception e) {
			}
		}
	}

	public void run() {
		Object data = null;
		// Take and clear pendingData under the lock, then wake the caller. performDelete runs
		// outside the lock so the caller is not held for the whole delete.
		synchronized (lock) {
			data = pendingData;
			pendingData = null;
			lock.notifyAll();
		}
		performDelete(data);
	}

	public final void requestDelete() {
		// request "delete" process
		runWithProgress(deleteToken);
	}

	/**
	 * this method will handle custom request such as: delete checked items after the confirmation
	 * 
	 */
	public void performDelete(Object data) {
		if (data == deleteToken) {
			setUpdating(false);
			hideProgress();
			showProgress(Strings.lookup("Deleting"));
			// Checked items are collected first under the items lock and removed afterwards, so
			// removals do not shift the indices being scanned. removeItem takes the items lock
			// itself.
			Vector delete = new Vector();
			// add checked items to the list
			synchronized (items) {
				for (int i = 0; i < items.size(); i++) {
					ConfigNode note = itemAt(items, i);
					if ((note != null)  && (note.isChecked()))
						delete.addElement(note);
				}
			}
			// The loader is locked for the whole batch and unlocked after it, also when the loop
			// is cancelled.
			if (store != null) 
				store.lockAll();
			// deleting items
			for (int i = 0; (i < delete.size())  && (!cancelled) ; i++) {
				// The cancelled flag, set by the cancel command (kind 4), stops the loop between
				// removals. Items already removed stay removed.
				removeItem((ConfigNode) (delete.elementAt(i)),true);
				// Progress shows the count before this removal, so three items report 0/3, 1/3,
				// 2/3.
				showProgress(Strings.lookup("Deleting") + " (" + (i) + "/" + delete.size() + ")");
			}
			if (store != null) 
				store.unlockAll();
			hideProgress(); // end progress
			setUpdating(true);
			// Leaves delete mode and clears marks and checks on the items that remain.
			cancelAction(); // un-select selected items
			hideProgress();
		}
	}

	////////////////////////////////
	//  Search Implementation    /
	////////////////////////////////

	public final SearchFilter getSearchFilter() {
		if (searchFilter == null) {
			searchFilter = new SearchFilter();
		}
		return searchFilter;
	}

	public boolean isSearchable() {
		return true;
	}

	/** Items the search does not match are not shown. */
	public final boolean isFilteredOut(BaseItem item) {
		return item instanceof ConfigNode && !selectedItems.contains(item);
	}

	public final void applySearch(String searchQuery) {
		getSearchFilter().query = searchQuery;
		// A new query scrolls back to the first row before the selection is recomputed.
		scrollTo(0);
		refreshSelection();
		updateCommands();

	}

	////////////////////////////////
	// Drawing Implementation    /
	////////////////////////////////

	/** 
	 * This method gets the size of Selected Items.
	 * @return The size of selected tasks (int)
	 */
	public final int getMatchCount() {
		return selectedItems.size();
	}

	/**
	 * get message notifies empty list
	 */
	public String getEmptyText() {
		// After a cancel the default text is shown even when emptyMessage is set.
		return (cancelled || StringUtil.isEmpty(emptyMessage)) ? Strings
				.lookup("There is no item in this list.") : StringUtil.normalize(emptyMessage);
	}

	////////////////////////////////
	//  Data Loader Implementation /
	////////////////////////////////

	/**
	 * assign new data loader to this item list.
	 * @param newStore
	 */
	public final void setStore(DataRecordStore newStore) {
		// Releases the locks of the previous loader before it is replaced.
		if (store != null)
			store.unlockAll();
		this.store = newStore;
	}

	/**
	 * This method saves the node and adds it to the list.
	 * @param node which needs to add.
	 * @return value returned by {@link #addEntry(BufferSink, boolean)}
	 */
	public int insertItem(ConfigNode node) {
		int index;
		index = addEntry((BufferSink) node, true); // saving new node 
		// Update selection
		addSelected(node);
		return index;
	}

	/**
	 * this method will be called when new entry (item) was added
	 * @param node
	 */
	public final void notifyAdded(BufferSink node) {
		if (store != null) 
			store.loadRecordHeader(node);
	}

	/**
	 * this method will be called when new entry (item) was updated
	 * @param node
	 */
	public void notifyUpdated(BufferSink node) {
		if (store != null) 
			store.loadRecordData(node);
	}

	/**
	 * Returns the record ids provided by the data loader.
	 * @return An array of record ids, or <b>null</b> without a data loader.
	 */
	public final int[] getRecordIds() {
		if (store != null) 
			return store.getRecordIds();
		return null;
	}

	/**
	 * this method will remove record with given id
	 * @param node
	 * @return the node's getHeaderId() after deletion, -1 without data loader
	 */
	public int removeEntry(BufferSink node) {
		// -1 means there is no loader, and nothing is deleted.
		if (store == null)
			return -1;
		store.deleteRecord(node);
		return node.getHeaderId();
	}

	/**
	 * this method will add or update record to persitent store
	 * 
	 * @param node (this must not be <b>null</b>)
	 * @param mutiable (wether data of this node will update or not.
	 * non-mutiable data mean only update the header)
	 * @return the node's getHeaderId() after saving, -1 without data loader
	 */
	public int addEntry(BufferSink node, boolean mutiable) {

		if (store == null)
			return -1;
		int size = items.size();
		// A length of zero or less marks a node not yet stored, so it is added. Otherwise it is
		// fully updated, or only its header is rewritten.
		if (node.getHeaderId() <= 0) // new record
			store.addRecord(node,items);
		else if (mutiable) // update all
			store.updateRecord(node,items);
		else
			// update record header
			store.updateRecordHeader(node);
		// The loader may change the list, and a size change re-runs the filter over all items.
		if (items.size() != size)
			refreshSelection();
		return node.getHeaderId();
	}

	/**
	 *  This method will load selected items into list. 
	 *  Selected items were specified via the record ids of {@link #store} 
	 *  if itis not <b>null</b>
	 */
	public void loadItems() {
		if (store == null)
			return;
		// Every return after lockHeader unlocks the header again.
		store.lockHeader();
		int[] rsAddresses = getRecordIds();
		if (rsAddresses == null) {
			store.unlockHeader();
			return;
		}
		setUpdating(false);
		showProgress(Strings.lookup("Loading"));
		for (int i = 0; i < rsAddresses.length; i++) {
			int address = rsAddresses[i];
			try {
				showProgress(Strings.lookup("Loading") + " (" + (i) + "/"
						+ rsAddresses.length + ")");
				// A record that throws is logged and skipped, and the remaining records still
				// load. A null item from createItem is skipped quietly.
				ConfigNode item = createItem(address);
				if (item != null) {
					notifyAdded((BufferSink) item);
					addSelected(item);
				}
			} catch (Exception e) {
				// don't care - just move on to next
				MORANGE.instance.logger.log("buildFromStore: " + e);
			}
		}
		store.unlockHeader();
		showProgress(Strings.lookup("Loading") + " (" + Strings.lookup("Done") + ")");
		hideProgress();
		setUpdating(true);
	}

	/**
	 * Creates the item for the given record id; subclasses override this.
	 * @param id
	 * @return <b>null</b> by default
	 */
	public ConfigNode createItem(int id) {
		return null;
	}

	/**
	 * The New command; subclasses override this.
	 */
	public void addNewItem() {
	}

	/**
	 * Off while a batch of changes is made; on lays the list out again.
	 */
	public final void setUpdating(boolean on) {
		if (on)
			refreshView();
	}

	////////////////////////////////
	//           Layout               /
	////////////////////////////////

	/**
	 * This method notifies that the given item has changed.
	 * @param item
	 * @return false if item is <b>null</b>, true otherwise. 
	 */
	public boolean onItemActivated(BaseItem item) {
		if (item == null)
			return false;
		// In an action mode (Delete) the row's mark is toggled instead of opening it.
		if (currentAction != null) {
			ActionItem row = (ActionItem) item;
			row.setChecked(!row.isChecked());
			repaint();
		} else
			onItemChanged((ConfigNode) item);
		return true;
	}

	/**
	 * This method removes the item from the list.
	 * @param item (item to remove)
	 */
	public void removeItem(ConfigNode item, boolean update) {
		// lock modification jobs
		synchronized (items) {
			removeElement(item);
			
		}
	}
	
	
	public void onItemOpened(ConfigNode item) {
	}
	
	public void onItemChanged(ConfigNode item) {
		onItemOpened(item);
		
	}

	/**
	 * Overrided paintList method to small addition
	 */
	public final void paint(Graphics g) {
		super.paint(g); // paint list first
		g.setFont(font); // always set this font for drawing purpose
		// The empty message is drawn whenever selectedItems is empty, which includes a filter that
		// matches nothing.
		if (selectedItems.isEmpty()) {
			g.setColor(0xcccccc);
			String emptyMessage = getEmptyText();
			// Centred in the clip: with clip width 240, text width 100 and padding 4, x is (240 -
			// 100 - 4) / 2 = 68.
			g.drawString(
					emptyMessage,
					(g.getClipWidth() - font.stringWidth(emptyMessage)) / 2,
					(g.getClipHeight() - lineHeight) / 2, 0);
		}
		// draw selected item Count
		if (showCount && !selectedItems.isEmpty()) {
			String countStr = String.valueOf(selectedItems.size());
			int countWidth = font.stringWidth(countStr);
			// draw number of selected items
			g.setColor(ThemeColors.titleTextColor);
			// Right-aligned "(n)": with clip width 240, count width 14 and "()" width 8, the '('
			// starts at 218.
			int countX = g.getClipWidth() - countWidth - font.stringWidth("()");
			int countY = (HeaderBar.getHeaderHeight() - font.getHeight()) / 2;
			g.drawChar('(', countX, countY, 0);
			countX += font.charWidth('(');
			g.drawString(countStr, countX, countY, 0);
			g.drawChar(')', countX + countWidth, countY, 0);
		}
	}

	public final boolean isEditable() {
		return true;
	}

	/**
	 * Repeats the static initialiser. It creates new Command objects and a new deleteToken, while
	 * screens built earlier keep the commands copied in their constructor.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ItemListScreen");
		OPEN_CMD = new Command(Strings.lookup("Open"), Command.ITEM, 1);
		NEW_CMD = new Command(Strings.lookup("New"), Command.SCREEN, 100);
		DELETE_CMD = new Command(Strings.lookup("Delete"), Command.SCREEN, 200);
		SELECT_ALL_CMD = new Command(Strings.lookup("Select all"), Command.SCREEN, 400);
		SELECT_NONE_CMD = new Command(Strings.lookup("Select none"), Command.SCREEN, 500);
		SEARCH_CMD = new Command(Strings.lookup("Search"), Command.SCREEN, backCommand.getPriority() - 100);
		deleteToken = new Object();
	}

	public static void staticSuperCleaningRoutine() {
	}

}
