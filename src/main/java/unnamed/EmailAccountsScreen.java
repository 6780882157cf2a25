/*
 * Keeps the email account list in sync with packets from EmailComponent. showLoading shows
 * progress and sends a request. A kind 8 reply is the full list: local entries missing from it are
 * removed, then each remote account is merged or inserted. A kind 6 reply carries accounts that
 * are merged one by one into an optional waiting destination. Both paths lock the store and turn
 * updating off for the batch, then unlock it and turn updating back on.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import multime.MultiME;

public final class EmailAccountsScreen extends ItemListScreen
{
	public static EmailAccountsScreen instance;
	private MORANGE midlet;

	static
	{
		MultiME.classLoaded("EmailAccountsScreen");
	}

	private EmailAccountsScreen()
	{
		super(Strings.lookup("Email Accounts"), -1);
		instance = this;
		midlet = MORANGE.instance;
		// Search is off for this list; isSearchable also returns false.
		searchCommand = null;
	}

	public static synchronized EmailAccountsScreen getInstance()
	{
		if (instance == null)
		{
			// The constructor stores itself in instance.
			new EmailAccountsScreen();
		}
		return instance;
	}

	public final boolean isSearchable()
	{
		return false;
	}

	public final boolean hasItems()
	{
		if (!items.isEmpty())
		{
			return true;
		}
		return false;
	}

	public final ConfigNode createItem(int sourceUid)
	{
		return new EmailAccount(sourceUid);
	}

	public final void removeItem(ConfigNode o, boolean notify)
	{
		if ((o == null) || !(o instanceof EmailAccount))
		{
			return;
		}

		EmailAccount a = (EmailAccount) o;
		removeEntry(a);
		removeElement(a);
	}

	private void processAccount(EmailAccount src, Object dst)
	{
		if (dst != null)
		{
			EmailAccount d = (EmailAccount) dst;
			// After cancellation the incoming account is removed rather than merged.
			if (cancelled)
			{
				removeItem(src, true);
				return;
			}
			if (d == null)
			{
				return;
			}
			d.mergeStateFrom(src);
			// Wake any thread waiting on the destination once its state is merged.
			synchronized (d)
			{
				d.notifyAll();
			}
			// A non-zero byte property 1 drops the account from the list instead of keeping it.
			if (src.getByteProperty((byte) 1) != 0)
			{
				removeItem(src, true);
				return;
			}
		}
		// Merge into a matching entry if one exists, otherwise insert the account as new.
		EmailAccount c = (EmailAccount) findItemIn(src);
		if (c != null)
		{
			c.mergeStateFrom(src);
			addEntry(c, false);
			return;
		}
		insertItem(src);
	}

	private void processResponse(EmailPacket packet)
	{
		if (cancelled)
		{
			return;
		}
		hideProgress();
		try
		{
			setUpdating(false);
			Vector remote = packet.values;
			store.lockAll();
			// p starts at -1 so the first pass reads index 0, and p-- after a removal revisits the
			// element that slid into the freed slot. Example: removing index 2 of 5 moves the old
			// index 3 to 2, which is checked next.
			int p = -1;
			do
			{
				p++;
				EmailAccount entry;
				synchronized (items)
				{
					if (p >= items.size())
					{
						break;
					}
					entry = (EmailAccount) items.elementAt(p);
				}
				boolean found = false;
				for (int i = 0; i < remote.size(); i++)
				{
					EmailAccount r = (EmailAccount) remote.elementAt(i);
					if (r.isSameNode(entry))
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					removeItem(entry, false);
					p--;
				}
			}
			while (true);

			// Then merge or insert every remote account without a destination.
			for (int j = 0; j < remote.size(); j++)
			{
				processAccount((EmailAccount) remote.elementAt(j), null);
			}
			store.unlockAll();
			setUpdating(true);
		}
		catch (Exception e)
		{
			midlet.logger.log("EmailAccounts.processResponse: " + e);
		}
	}

	public final void showLoading()
	{
		showProgress(Strings.lookup("Loading email accounts"));
		EmailComponent.getInstance().sendRequest();
	}

	public final void refresh()
	{
		showLoading();
	}

	public final void processEmailAccount(EmailPacket packet, Object dst)
	{
		try
		{
			switch(packet.kind)
			{
			default:
				break;
			case 8:
				processResponse(packet);
				break;

			case 6:
				setUpdating(false);
				store.lockAll();
				Vector vEntries = packet.values;
				for (int i = 0; i < vEntries.size(); i++)
				{
					EmailAccount e = (EmailAccount) vEntries.elementAt(i);
					processAccount(e, dst);
				}
				store.unlockAll();
				setUpdating(true);
				break;
			}
		}
		catch (Exception e)
		{
			MORANGE.instance.logger.log("processEmailAccount: " + e);
		}
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("EmailAccountsScreen");
	}

	public static void staticSuperCleaningRoutine()
	{
		instance = null;
	}

}
