/*
 * Form for creating or editing one contact through five text fields. showContact fills the fields
 * from an entry, or clears them and marks the form new when given null, and then shows the form.
 * The save command copies the fields back into the entry and registers it with ContactComponent.
 * On success it refreshes the contact screen and goes back; on failure the form stays open.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class EditContactForm extends BaseForm
{
  static { MultiME.classLoaded("EditContactForm"); }
  private TextItem nameField, emailField, mobileField, officeTelField, homeTelField;
  private ContactEntry contact;
  private boolean isNew;

  public EditContactForm()
  {
    super("", null, false);
    // All five labels are measured in the form's font, so every field gets the same label column
    // width.
    int labelWidth = StringUtil.maxWidth(new String[] { Strings.lookup("Name"), Strings.lookup("Email"), Strings.lookup("Mobile"), Strings.lookup("Office Tel."), Strings.lookup("Home Tel.") }, font);
    nameField = new TextItem(this, Strings.lookup("Name"), null, null, 100, 0, true, labelWidth);
    emailField = new TextItem(this, Strings.lookup("Email"), null, null, 100, 1, true, labelWidth);
    mobileField = new TextItem(this, Strings.lookup("Mobile"), null, null, 100, 3, true, labelWidth);
    officeTelField = new TextItem(this, Strings.lookup("Office Tel."), null, null, 100, 3, true, labelWidth);
    homeTelField = new TextItem(this, Strings.lookup("Home Tel."), null, null, 100, 3, true, labelWidth);
    addItem(nameField);
    addItem(emailField);
    addItem(mobileField);
    addItem(officeTelField);
    addItem(homeTelField);
    refreshView();
  }

  public final void showContact(ContactEntry contact)
  {
    this.setTitle(Strings.lookup(contact == null ? "New Contact" : "Edit Contact"));
    this.contact = contact;
    // isNew is kept apart from contact because saveContact replaces a null contact with a fresh
    // entry. After that, contact alone can no longer tell a new entry from an edited one.
    this.isNew = contact == null;
    // These stay null for a new contact, so every field is cleared.
    String name = null, email = null, mobile = null, telWork = null, telHome = null;
    if (contact != null)
    {
      name = contact.getStringProperty((byte)2);
      email = contact.getStringProperty((byte)1);
      mobile = contact.getStringProperty((byte)3);
      telWork = contact.getStringProperty((byte)5);
      telHome = contact.getStringProperty((byte)4);
    }
    nameField.setText(name);
    emailField.setText(email);
    mobileField.setText(mobile);
    officeTelField.setText(telWork);
    homeTelField.setText(telHome);
    show();
  }

  private boolean saveContact()
  {
    try
    {
      if (contact == null)
        contact = new ContactEntry(-1);
      // The property ids match those read in showContact: 2 name, 1 email, 3 mobile, 5 office, 4
      // home.
      contact.setStringProperty((byte)2, nameField.getText());
      contact.setStringProperty((byte)1, emailField.getText());
      contact.setStringProperty((byte)3, mobileField.getText());
      contact.setStringProperty((byte)5, officeTelField.getText());
      contact.setStringProperty((byte)4, homeTelField.getText());
      // Only a new entry is added as selected; addEntry with true runs for both new and edited
      // entries.
      if (isNew)
        ContactComponent.getInstance().addSelected(contact);
      ContactComponent.getInstance().addEntry(contact, true);
    }
    catch (Exception x)
    {
      MORANGE.instance.logger.log("SaveContact: " + x);
      showMessage(Strings.lookup("Could not save contact."), 1);
      return false;
    }
    return true;
  }

  public final void addCommands(Vector menu)
  {
    addCommand(menu, saveCommand);
  }

  public final boolean handleCommand(Command c)
  {
    if (c == saveCommand)
    {
      if (this.saveContact())
      {
        // contact is non-null here, because a successful save creates it when it was missing.
        ContactScreen.refreshIfCurrent(contact);
        handleBack();
      }
      return true;
    }
    return false;
  }


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("EditContactForm");
}

public static void staticSuperCleaningRoutine()
{

}



}
