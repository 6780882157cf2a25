/*
 * Shows a settings form with two rows bound to the static chat options autoLogin and saveHistory
 * in ChatComponent. onShow copies the current values into each row's flag 128 before the form
 * appears. Activating a row flips its option, stores "1" or "0" in Config under that option's key,
 * and syncs the rows again.
 */
package unnamed;

import multime.MultiME;

public final class ChatSettings extends BaseForm
{
	private EntryItem autoLoginBox;
	private EntryItem saveHistoryBox;

	static
	{
		MultiME.classLoaded("ChatSettings");
	}

	public ChatSettings()
	{
		super(Strings.lookup("Chat Settings"), null, false);

		addItem(autoLoginBox = new EntryItem(this, Strings.lookup("Auto login for me"), null, null, null, 1, null, null));
		autoLoginBox.setDataType("URL");
		// Both rows get the same data type and flag 256; the on/off state lives only in flag 128,
		// which refreshToggles sets.
		autoLoginBox.setFlag(256);

		addItem(saveHistoryBox = new EntryItem(this, Strings.lookup("Save chat history"), null, null, null, 1, null, null));
		saveHistoryBox.setDataType("URL");
		saveHistoryBox.setFlag(256);
	}

	/**
	 * Copies ChatComponent.autoLogin and ChatComponent.saveHistory into flag 128 on each box, then redoes
	 * layout. Call it after either field changes.
	 */
	private void refreshToggles()
	{
		if (ChatComponent.autoLogin)
		{
			autoLoginBox.setFlag(128);
		}
		else
		{
			autoLoginBox.clearFlag(128);
		}

		if (ChatComponent.saveHistory)
		{
			saveHistoryBox.setFlag(128);
		}
		else
		{
			saveHistoryBox.clearFlag(128);
		}

		refreshView();
	}

	public final void onShow()
	{
		// Sync before super.onShow so the form first appears with the stored values.
		refreshToggles();
		super.onShow();
	}

	public final boolean onItemActivated(BaseItem item)
	{
		if (item == autoLoginBox)
		{
			// Example: autoLogin true becomes false, "0" is stored, and flag 128 is cleared on the
			// row.
			ChatComponent.autoLogin = !ChatComponent.autoLogin;
			Config.put(ChatComponent.autoLoginKey, ChatComponent.autoLogin ? "1" : "0");
			refreshToggles();
		}
		else if (item == saveHistoryBox)
		{
			ChatComponent.saveHistory = !ChatComponent.saveHistory;
			Config.put(ChatComponent.saveHistoryKey, ChatComponent.saveHistory ? "1" : "0");
			refreshToggles();
		}
		else
		{
			// Any other item is reported as not handled here.
			return false;
		}
		return true;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ChatSettings");
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
