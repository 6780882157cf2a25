/*
 * Connects a chat API and the "moim" URL scheme to chat sessions and the chat component. register
 * creates the single instance, and the constructor adds that instance to ServiceLocator and to the
 * "moim" URL handlers; unregister removes both and clears instance. openChat and openChatItem look
 * up a ChatEntry in ChatRegistry. They either return the handle stored on an entry that is already
 * known, or add the new entry and wrap it in a new ChatSession. Callers hold the returned object
 * and pass it back to the other methods, which cast it to ChatSession and forward the call.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ChatInterface implements ChatApi, UrlHandler {

    /**
     * Set by register and cleared by unregister and staticSuperCleaningRoutine; unregister expects
     * it to be set.
     */
    public static ChatInterface instance;

    static {
        MultiME.classLoaded("ChatInterface");
    }

	public static void unregister() {
        
        ServiceLocator.unregister(instance);
        
        BaseForm.removeUrlHandler("moim", instance);
        
        instance = null;
        
    }
    
    /**
     * Does nothing when an instance already exists, so repeated calls keep one registration.
     */
    public static void register() {
        
        if (instance != null) {
            return;
        }
        instance = new ChatInterface();
        
    }
    
    /**
     * Registration happens here and not in register, so every construction adds the object to
     * ServiceLocator and the "moim" handlers; the constructor does not set instance itself.
     */
    public ChatInterface() {
        
        ServiceLocator.register(this);
        BaseForm.addUrlHandler("moim", this);
        
    }

    public final String getName() {
        return "ChatInterface";
    }
    
    /**
     * The probe carries userName under key 0, shownName under key 3 and the attachment;
     * ChatRegistry.find decides whether a matching entry exists. Only a new entry gets the
     * visibility byte (key 1: 1 when isVisible, else 0) and is added to the registry. A found
     * entry keeps its own settings and its stored handle is returned, so isVisible has no effect
     * then.
     */
    public final Object openChat(String userName, String shownName, boolean isVisible, Object attachment) {
        
        ChatEntry probe = new ChatEntry();
        probe.setString((byte) 0, userName);
        probe.setString((byte) 3, shownName);
        probe.attachment = attachment;
        
        ChatEntry known = (ChatEntry) ChatRegistry.getInstance().find(probe);
        
        if (known == null) {
            probe.setByte((byte) 1, isVisible ? (byte) 1 : (byte) 0);
            ChatRegistry.getInstance().add(probe);
            return new ChatSession(probe);
        } else {
            return known.handle;
        }
        
    }

    /**
     * Same lookup as openChat with an empty user name; a new entry is always stored with byte 1
     * set to 1.
     */
    public final Object openChatItem(String shownName, Object attachment) {
        
        ChatEntry probe = new ChatEntry();
        probe.setString((byte) 0, "");
        probe.setString((byte) 3, shownName);
        probe.attachment = attachment;
        
        ChatEntry known = (ChatEntry) ChatRegistry.getInstance().find(probe);
        
        if (known == null) {
            probe.setByte((byte) 1, (byte) 1);
            ChatRegistry.getInstance().add(probe);
            return new ChatSession(probe);
        } else {
            return known.handle;
        }
            
    }
    
    /**
     * Goes straight to the session's view rather than through a ChatSession method.
     */
    public final void setEnabled(Object obj, boolean isEnabled) {
        
        ChatSession s = (ChatSession) obj;
        s.view.setActive(isEnabled);
        
    }
    
    public final void appendServiceText(Object obj, String text) {
        
        ChatSession session = (ChatSession) obj;
        session.appendServiceText(text);
        
    }

	public final void appendStyledText(Object object, String text, int color) {
		
		ChatSession session = (ChatSession) object;
        session.appendStyledText(text, color);
		
	}
	
	public final void appendText(Object obj, String s) {
        
        ChatSession session = (ChatSession) obj;
        session.appendText(s);
        
    }

    public final void appendNamedText(Object obj, String name, String text) {
        
        ChatSession session = (ChatSession) obj;
        session.appendNamedText(name, text);
        
    }
    
    /**
     * data is not forwarded; only the image and the fromPeer flag reach the session.
     */
    public final void setImage(Object obj, Image image, byte[] data, boolean fromPeer) {
        
        ChatSession session = (ChatSession) obj;
        session.setImage(image, fromPeer);
        
    }
    
    public final Image getImage(Object obj) {
        
        ChatSession session = (ChatSession) obj;
        
        return session.getImage();
        
    }
    
    public final void setVisible(Object obj, boolean isVisible) {
        
        ChatSession session = (ChatSession) obj;
        session.setVisible(isVisible);
        
    }
    
    public final void refresh(Object obj) {
        
        ChatSession session = (ChatSession) obj;
        session.refresh();
        
    }
    
    public final void close(Object obj) {
        
        ChatSession session = (ChatSession) obj;
        session.close();
        
    }

    /**
     * Hands items to the session view's updateMoreMenu.
     */
    public final void setItems(Object object, Vector items) {
        
        ChatSession session = (ChatSession) object;
        session.view.updateMoreMenu(items);
        
    }
    
    /**
     * Returns false only for URLs without the "moim:" prefix or with nothing after it. Any other
     * "moim:" URL returns true, even when none of the command prefixes match.
     */
    public final boolean handleUrl(String url) {
        
        String url2;
        
        if (!StringUtil.startsWith(url, "moim:")) {
            return false;
        } else if (StringUtil.isEmpty(url2 = url.substring("moim:".length()))) {
            return false;
        }
        
        if (StringUtil.startsWith(url2, "ShowMain")) {
            
            Byte msgType = null;
            
            // Parameters are parsed only when text follows "ShowMain?". A missing, non-numeric or
            // out-of-byte-range "type" makes parseByte throw and leaves msgType null, and that
            // null is still passed to setMessageType.
            if (url2.length() > "ShowMain?".length()) {
                
                Hashtable h = new Hashtable();
    
                StringUtil.parseParams(url2.substring("ShowMain?".length()), h, "\t");
                try {
                    msgType = new Byte(Byte.parseByte((String) h.get("type")));
                } catch (Exception ex) {
                }
                
            }
            
            ChatComponent.getInstance().setMessageType(msgType);
            ChatComponent.getInstance().show();
            
        } else if (StringUtil.startsWith(url2, "ShowAccountList")) {
            
            ChatComponent.getInstance().showAccountList();
            
        } else if (StringUtil.startsWith(url2, "RefreshAccountList")) {
        
            ChatComponent.getInstance().refreshAccountList();
            
        } else if (StringUtil.startsWith(url2, "ShowChatScreen")) {
            
            // Opens the latest chat only when the registry reports that no chat is showing.
            if (!ChatRegistry.getInstance().isShowing()) {
                ChatNotifier.getInstance().openLatestChat();
            }
            
        }
        
        return true;
        
    }

    /**
     * Repeats the static initializer's class-load notification.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ChatInterface");
    }

    /**
     * Only clears instance; unregister is what also removes the ServiceLocator and URL-handler
     * registrations.
     */
    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
    
}
