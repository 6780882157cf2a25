/*
 * Shows one contact as a form of action rows and reuses one static screen across calls to show.
 * setContact rebuilds the rows from the contact's string properties, adds a row only for a
 * non-empty value, and ends with the shared edit row. Activating a phone or SMS row opens its tel:
 * or sms: URL, and the email row hands the contact to ContactComponent. A MenuCommand of kind 2
 * removes the contact and releases the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class ContactScreen extends BaseForm
{
	/**
	 * Set by the constructor and cleared by release, so the next show after a release builds a
	 * fresh screen.
	 */
	public static ContactScreen instance;
	public Command deleteCommand;
	public Command editCommand;
	public ContactEntry contact;
	public ActionItem emailItem;
	public ActionItem mobileItem;
	public ActionItem smsItem;
	public ActionItem officeItem;
	public ActionItem homeItem;
	public ActionItem editItem;

	static
	{
		MultiME.classLoaded("ContactScreen");
	}

	public ContactScreen()
	{
		super(Strings.lookup("Contact"), null, false);
		instance = this;
		editCommand = new Command(Strings.lookup("Edit"), Command.SCREEN, 1);
		deleteCommand = new Command(Strings.lookup("Delete"), Command.SCREEN, 2);
		// Built once here, unlike the rows that setContact rebuilds, so it survives each clear and
		// is appended last.
		editItem = new ActionItem(this, Strings.lookup("Edit"), "", "", 1, UiAssets.loadImage(UiAssets.editKey), null);
	}

	public static synchronized void show(ContactEntry contact)
	{
		ContactScreen screen = instance;
		if (screen == null)
		{
			screen = new ContactScreen();
		}
		screen.setContact(contact);
		screen.show();
	}

	/**
	 * Compares by reference, so only the exact contact object on screen causes a rebuild.
	 */
	public static void refreshIfCurrent(Object o)
	{
		ContactScreen screen = instance;
		if ((screen != null) && (screen.contact == o))
		{
			screen.refresh();
		}
	}

	private void refresh()
	{
		setContact(contact);
	}

	public final boolean isEditable()
	{
		return true;
	}

	private void setContact(ContactEntry contact)
	{
		// A null contact leaves the current rows and contact unchanged.
		if (contact == null)
		{
			return;
		}

		// Forget the old row references so onItemActivated cannot match a row from the previous
		// contact.
		super.clear();
		emailItem = null;
		mobileItem = null;
		smsItem = null;
		officeItem = null;
		homeItem = null;
		this.contact = contact;
		setTitleImage(contact.getIcon());
		super.setTitle(contact.getDisplayText(0));

		String emailStr = contact.getStringProperty((byte) 1);
		if (!StringUtil.isEmpty(emailStr))
		{
			// The email row's label depends on whether an enabled email service is registered;
			// activation treats both labels the same way.
			EmailApi mail = (EmailApi) ServiceLocator.lookup("EmailInterface");
			if ((mail != null) && mail.isEnabled())
			{
				emailItem = new ActionItem(this, Strings.lookup("Write email"), emailStr, "", 2, UiAssets.loadImage(UiAssets.messageKey), null);
			}
			else
			{
				emailItem = new ActionItem(this, Strings.lookup("Email"), emailStr, "", 2, UiAssets.loadImage(UiAssets.messageKey), null);
			}
			addItem(emailItem);
		}

		String s = contact.getStringProperty((byte) 3);
		if (!StringUtil.isEmpty(s))
		{
			mobileItem = new ActionItem(this, Strings.lookup("Call mobile"), s, "", 2, UiAssets.loadImage(UiAssets.mobileKey), null);
			mobileItem.setUrl("tel:" + s);
			addItem(mobileItem);

			// The SMS row reuses the mobile number and is added only when SMS is supported.
			if (SmsSupport.isSupported())
			{
				smsItem = new ActionItem(this, Strings.lookup("Send SMS"), s, "", 2, UiAssets.loadImage(UiAssets.mobileKey), UiAssets.loadImage(UiAssets.smsKey));
				smsItem.setUrl("sms:" + s);
				addItem(smsItem);
			}
		}

		s = contact.getStringProperty((byte) 5);
		if (!StringUtil.isEmpty(s))
		{
			officeItem = new ActionItem(this, Strings.lookup("Call office"), s, "", 2, UiAssets.loadImage(UiAssets.phoneKey), null);
			officeItem.setUrl("tel:" + s);
			addItem(officeItem);
		}

		s = contact.getStringProperty((byte) 4);
		if (!StringUtil.isEmpty(s))
		{
			homeItem = new ActionItem(this, Strings.lookup("Call home"), s, "", 2, UiAssets.loadImage(UiAssets.homeKey), null);
			homeItem.setUrl("tel:" + s);
			addItem(homeItem);
		}

		addItem(editItem);
	}

	public final void release()
	{
		contact = null;
		super.close();
		instance = null;
	}

	public final void addCommands(Vector v)
	{
		addCommand(v, deleteCommand);
		addCommand(v, editCommand);
	}

	private void openEditor()
	{
		EditContactForm form = new EditContactForm();
		form.showContact(contact);
	}

	public final boolean handleCommand(Command c)
	{
		if (c == editCommand)
		{
			openEditor();
			return true;
		}
		if (c == deleteCommand)
		{
			showConfirm(Strings.lookup("Confirm to delete?"), 12);
			return true;
		}
		if (c instanceof MenuCommand)
		{
			MenuCommand mc = (MenuCommand) c;
			switch(mc.kind)
			{
			// Kind 2 removes the contact from the contact list and then releases this screen.
			case 2:
				ContactComponent.getInstance().removeItem(contact, true);
				release();
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	public final boolean onItemActivated(BaseItem it)
	{
		if (it == emailItem)
		{
			// Reads the property again, since the contact may have changed after the row was
			// built.
			if (!StringUtil.isEmpty(contact.getStringProperty((byte) 1)))
			{
				// Makes the contact list again (its record stores read) if it was taken down.
				ContactComponent.getInstance();
				ContactComponent.writeEmail(contact);
			}
			return true;
		}
		else if ((it != mobileItem) && (it != officeItem) && (it != homeItem))
		{
			if (it == smsItem)
			{
				super.openLink(it.getUrl());
				return true;
			}
			if (it == editItem)
			{
				openEditor();
				return true;
			}
			return super.onItemActivated(it);
		}
		else
		{
			super.openLink(it.getUrl());
			return true;
		}
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ContactScreen");
	}

	public static void staticSuperCleaningRoutine()
	{
		instance = null;
	}

}
