/*
 * Keeps a singleton list of open chat sessions and mirrors it into one summary entry on the host's
 * current form. Adding, removing, notifying and refreshing all end in updateSummary. That method
 * builds the entry lazily and titles it with the chat count. It then copies sender, message, time
 * and icon from the given session, or from the newest one, and inserts the entry or repaints the
 * form. Once the list is empty the entry is removed by its fixed id -2000. openLatestChat opens
 * the session added last.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class ChatNotifier
{

    /**
     * Kept in insertion order; updateSummary and openLatestChat treat the last element as the
     * newest chat.
     */
    public Vector chats=new Vector();

    /**
     * Built on the first updateSummary that finds a host, then reused even after the entry has
     * been removed from the form.
     */
    private EntryItem summaryItem;

    static
    {
        MultiME.classLoaded("ChatNotifier");
    }



    private ChatNotifier() {}



    public synchronized void removeChat(ChatSession s)
    {
        chats.removeElement(s);
        // Null makes updateSummary show the newest remaining session, or remove the entry if none
        // are left.
        updateSummary(null);
    }


    private static ChatNotifier instance;

    /**
     * Synchronized so that two first calls cannot build two instances.
     */
    public static synchronized ChatNotifier getInstance()
    {
        if(instance==null)
        {
            instance=new ChatNotifier();
        }
        return instance;
    }



    public synchronized void addChat(ChatSession c)
    {
        if(c==null)
        {
            return;
        }
        // A session already in the list is ignored, so the count in the title counts each session
        // once.
        if(chats.contains(c))
        {
            return;
        }
        chats.addElement(c);
        updateSummary(c);
    }



    /**
     * Not synchronized itself; the locking happens inside updateSummary.
     */
    public void notifyChat(ChatSession c)
    {
        updateSummary(c);
    }



    public void refresh()
    {
        updateSummary(null);
    }



    private synchronized void updateSummary(ChatSession c)
    {
        BrowserHost host=
            (BrowserHost)ServiceLocator.lookup("HomeInterface");
        // Without a registered host nothing is updated, and summaryItem stays unbuilt until a
        // later call finds one.
        if(host==null)
        {
            return;
        }
        if(summaryItem==null)
        {
            summaryItem=
                new EntryItem(
                host.getCurrentForm(),
                "",
                "",
                null,
                2,
                UiAssets.loadImage(UiAssets.chatKey),
                null);
            // -2000 is the key that removeEntry uses below to take the summary off the form.
            summaryItem.id=-2000;
            summaryItem.ownerId=-2000;
            summaryItem.setAction("moim:ShowChatScreen");
        }
        // Emptying the list removes the entry but keeps summaryItem for the next chat.
        if(chats.isEmpty())
        {
            host.removeEntry(-2000);
            return;
        }
        if(c==null)
        {
            // The list is non-empty here, so lastElement has an element to return.
            c=(ChatSession)chats.lastElement();
        }
        // With 3 chats, "%N%" becomes "3", giving "You have 3 chat", which StringUtil.plural then
        // adjusts for a count of 3.
        summaryItem.setTitle(
            StringUtil.plural(
                StringUtil.replace(Strings.lookup("You have %N% chat"),
                                   "%N%",String.valueOf(chats.size())),
                chats.size()));
        // Resets to the default chat icon; the session's own icon replaces it just below.
        summaryItem.setIcon(UiAssets.loadImage(UiAssets.chatKey));
        if(c!=null)
        {
            summaryItem.setSender(c.contact.getName());
            summaryItem.setMessage(c.lastMessage);
            summaryItem.setTime(
                DateTimeUtil.formatClock(c.lastTime,false));
            summaryItem.setIcon(
                c.getIcon());
        }
        // The entry is inserted only if the form lacks it; otherwise it is repainted, and only
        // while the form is visible.
        if(!host.getCurrentForm().items.
                contains(summaryItem))
        {
            host.putEntry(summaryItem);
        }
        else
        {
            if(host.getCurrentForm().isVisible())
            {
                host.getCurrentForm().repaint();
            }
        }
    }



    public synchronized void openLatestChat()
    {
        if(!chats.isEmpty())
        {
            ((ChatSession)chats.lastElement()).open();
        }
    }



    /**
     * Repeats the static initializer's registration with MultiME.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("ChatNotifier");
    }



    /**
     * Drops the singleton, so the next getInstance builds a new one with an empty list and no
     * summary item.
     */
    public static void staticSuperCleaningRoutine()
    {
        instance=null;
    }


}
