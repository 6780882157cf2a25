/*
 * Writes contact entries into the device's PIM contact list. exportAll opens the list write-only,
 * adds each non-null entry through addContact, checks for a cancel after each one, and then closes
 * the list. Its byte result is 0 when every entry was tried, 4 on cancel, 3 if opening fails with
 * an Error and 2 if it fails with an Exception.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

import multime.MultiME;

public final class ContactExporter implements Exporter
{
  static { MultiME.classLoaded("ContactExporter"); }


  /**
   * Sets only the fields the list supports. Property 2 fills the formatted name and is also split
   * on spaces for the name parts. Properties 4, 5 and 3 become the home, work and mobile numbers,
   * and property 1 the email. A PIMException on commit is swallowed, so only that contact is lost.
   */
  private static void addContact(ContactEntry contact, ContactList contactList)
  {
    Contact item = contactList.createContact();
    if (contactList.isSupportedField(Contact.FORMATTED_NAME))
      item.addString(Contact.FORMATTED_NAME, 0, contact.getStringProperty((byte)2));
    if (contactList.isSupportedField(Contact.NAME))
    {
      String[] names = StringUtil.split(contact.getStringProperty((byte)2), " ");
      // The array length comes from the list, so any element the list does not support stays null.
      String[] nameArray = new String[contactList.stringArraySize(Contact.NAME)];
      if (contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY))
        nameArray[Contact.NAME_FAMILY] = DataIO.namePart(names, 1);
      if (contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN))
        nameArray[Contact.NAME_GIVEN] = DataIO.namePart(names, 0);
      item.addStringArray(Contact.NAME, 0, nameArray);
    }
    if (contactList.isSupportedField(Contact.TEL))
    {
      item.addString(Contact.TEL, Contact.ATTR_HOME, contact.getStringProperty((byte)4));
      item.addString(Contact.TEL, Contact.ATTR_WORK, contact.getStringProperty((byte)5));
      item.addString(Contact.TEL, Contact.ATTR_MOBILE, contact.getStringProperty((byte)3));
    }
    if (contactList.isSupportedField(Contact.EMAIL))
      item.addString(Contact.EMAIL, 0, contact.getStringProperty((byte)1));
    try
    {
      item.commit();
    } catch (PIMException x)
    {
    }
  }
  public final byte exportAll(Vector entries)
  {
    // The screen is read once before the loop. Its cancelled flag is tested after each add, so the
    // contact in progress is still written before the export stops.
    CanvasScreen app = CanvasScreen.instance.currentScreen;
    PIM pim = PIM.getInstance();
    ContactList contactList;
    try
    {
      contactList = (ContactList)pim.openPIMList(PIM.CONTACT_LIST, PIM.WRITE_ONLY);
    } catch (Error x)
    {
      return 3;
    } catch (Exception x)
    {
      return 2;
    }
    byte result = 0;
    for (int i = 0; i < entries.size(); i++)
    {
      ContactEntry contact = (ContactEntry)entries.elementAt(i);
      if (contact == null)
        continue;
      try
      {
        addContact(contact, contactList);
      } catch (RuntimeException x)
      {
        // Like a failed commit, this loses only this contact, and the list is still closed.
      }
      if (app.cancelled)
      {
        result = 4;
        break;
      }
    }
    try
    {
      contactList.close();
    } catch (PIMException x)
    {
    }
    return result;
  }


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("ContactExporter");
}

public static void staticSuperCleaningRoutine()
{

}



}
