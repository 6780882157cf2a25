/*
 * Settings form with three rows: the mailbox size, a push-mail toggle and the number of mail
 * accounts. Activating a row acts on it: the size opens a text box whose result comes back to
 * deliver, the toggle flips at once, and the accounts row opens the accounts list. Changed values
 * go both into EmailComponent's static fields and into Config. onShow redraws the toggle and the
 * account count each time the form reappears.
 */
package unnamed;

import multime.MultiME;

public final class EmailSettingsScreen extends BaseForm implements TextListener
{
  private EntryItem mailboxSizeItem;
  private EntryItem pushMailItem;
  private EntryItem mailAccountsItem;

  static
  {
    MultiME.classLoaded("EmailSettingsScreen");
  }

  public EmailSettingsScreen()
  {
    super(Strings.lookup("Email Settings"), null, false);
    
    this.addItem(mailboxSizeItem = new EntryItem(this, 
        Strings.lookup("Mailbox Size"), 
        null, 
        null, 
        String.valueOf(EmailComponent.mailboxSize), 
        1, 
        null, 
        null));
    
    mailboxSizeItem.setDataType("URL");
    
    this.addItem(pushMailItem = new EntryItem(this, 
        Strings.lookup("Push Mail"), 
        null, 
        null, 
        null, 
        1, 
        null, 
        null));
    
    pushMailItem.setDataType("URL");
    pushMailItem.setFlag(256);
    
    this.addItem(mailAccountsItem = new EntryItem(this, 
        Strings.lookup("Mail Accounts"), 
        null, 
        null, 
        String.valueOf(EmailAccountsScreen.getInstance().items.size()), 
        1, 
        null, 
        null));
    
    mailAccountsItem.setDataType("URL");
  }
  
  public final void deliver(String value, Object source)
  {
    int x;
    
    // Nothing is stored or redrawn unless the parsed number differs from the current size. Config
    // keeps the text exactly as typed.
    if (source == mailboxSizeItem && (x = StringUtil.parseInt(value, 10, EmailComponent.mailboxSize)) != EmailComponent.mailboxSize)
    {
      EmailComponent.mailboxSize = x;
      Config.put(EmailComponent.mailboxSizeKey, value);
      mailboxSizeItem.setTitle(Strings.lookup("Mailbox Size"));
      mailboxSizeItem.setValue(value);
      refreshView();
    }
  }
  
  public final void onShow()
  {
    updatePushMailLabel();
    mailAccountsItem.setTitle(Strings.lookup("Mail Accounts"));
    mailAccountsItem.setValue(String.valueOf(EmailAccountsScreen.getInstance().items.size()));
    refreshView();
  }
  
  private void updatePushMailLabel()
  {
    if (EmailComponent.pushMailEnabled)
    {
      // Flag 128 on the push row mirrors the enabled state.
      pushMailItem.setFlag(128);
    }
    else
    {
      pushMailItem.clearFlag(128);
    }
    
    refreshView();
  }

  public final boolean onItemActivated(BaseItem item)
  {
    if( item == mailboxSizeItem )
    {
      // The box starts with the current size and returns its text to deliver, with the size row as
      // the source.
      new EditTextBox(Strings.lookup("Mailbox Size"), 
          String.valueOf(EmailComponent.mailboxSize), 
          4, 
          2, 
          mailboxSizeItem)
      .setResultCallback(this);
    }
    else if( item == pushMailItem )
    {
      EmailComponent.pushMailEnabled = ! EmailComponent.pushMailEnabled;
      // Stored as "1" for on and "0" for off.
      Config.put(EmailComponent.pushMailKey, EmailComponent.pushMailEnabled ? "1" : "0");
      updatePushMailLabel();
    }
    else if( item == mailAccountsItem )
    {
      // The component instance is obtained before showAccounts runs.
      EmailComponent.getInstance();
      EmailComponent.showAccounts();
    }
    else
    {
      return false;
    }
    
    return true;
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("EmailSettingsScreen");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
