/*
 * Shows the members of a chat room as a list screen, created once through getInstance. setRoom
 * fills the title, members and empty-list status from a ChatRoom. When the screen is shown with no
 * items it requests the member list from CommunityClient; the refresh command does the same when a
 * room is set and the user is logged in. Opening a member shows that member's action menu, or,
 * when it has none, opens a details URL through the WebInterface service. Menu choices go to
 * RoomManager.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class PeerListScreen extends ItemListScreen {

    public static PeerListScreen instance;
    public ChatRoom room;
    private Command refreshCommand;

    static {
        MultiME.classLoaded("PeerListScreen");
    }

    /**
     * The inherited new and delete commands are removed. Refresh gets a priority value 4 below the
     * exit command's, which MIDP ranks as higher priority.
     */
    private PeerListScreen() {
        
        super("", -1);
        
        instance = this;
        
        newCommand = null;
        deleteCommand = null;
        refreshCommand = new Command(Strings.lookup("Refresh list"), Command.SCREEN, exitCommand.getPriority() - 4);
        
    }
    
    /**
     * Synchronized so that concurrent first calls create a single screen; the constructor also
     * sets instance.
     */
    public static synchronized PeerListScreen getInstance() {
        if (instance == null) {
            instance = new PeerListScreen();
        }
        return instance;
    }

    public final void addCommands(Vector commands) {
        
        addCommand(commands, refreshCommand);
        
    }
    
    /**
     * room must not be null. Repaint is switched off while the list and status change, so the
     * screen redraws once.
     */
    public final void setRoom(ChatRoom room) {
        
        clearSelection();
        this.room = room;
        
        setUpdating(false);
        setList(room.title, room.getPeers());
        setStatus(room.status);
        setUpdating(true);
        
    }

    /**
     * The request goes out only when the list has no items, so returning to a filled list does not
     * reload it; room must be set by then.
     */
    public final void onShow() {

        super.onShow();
        
        if (items.isEmpty()) {
            
            requestPeerList();
            
        }
        
        
    }
    /**
     * room is cleared after the base back handling, which may still use it.
     */
    public final void handleBack() {
        
        super.handleBack();
        
        this.room = null;
        
    }
    
    /**
     * Needs room set. Sends request type 11 with the room id as its only parameter and passes
     * the room along.
     */
    private void requestPeerList() {
        
        showLoading(Strings.lookup("Loading"), UiAssets.loadImage(UiAssets.progressKey));
        
        Vector ids = new Vector();
        ids.addElement(new Integer(room.id));
        
        CommunityClient.sendRequest((byte) 11, ids, DataIO.newId(), 0, room);
        
    }
    
    /**
     * Returns true only for the refresh command, even when refreshing is not allowed. Menu
     * commands are forwarded to RoomManager but still return false.
     */
    public final boolean handleCommand(Command c) {
        
        if (c == refreshCommand) {
            
            if (canRefresh()) {
                requestPeerList();
            }
            
            return true;
            
        } else if (c instanceof MenuCommand) {

            MenuCommand m = (MenuCommand) c;
            // Only String payloads are treated as room actions.
            if (m.payload instanceof String) {
                
                RoomManager.getInstance().handleAction(room, (String) m.payload);
                
            }
            
        }
        
        return false;
        
    }

    /**
     * null and items that are not ChatRoomPeer are ignored.
     */
    public final void onItemOpened(ConfigNode node) {
        
        if (node == null || !(node instanceof ChatRoomPeer)) {
            return;
        }
        
        ChatRoomPeer peer = (ChatRoomPeer) node;
        
        if (!peer.items.isEmpty()) {
            super.showMenu(Strings.lookup("Select an action"), this, peer.items, 0);
            return;
        }
        
        WebApi web = (WebApi) ServiceLocator.lookup("WebInterface");
        
        if (web != null) {

            // The member's string property 0 is URL-encoded into the query. room must be set here,
            // because the browser returned by openUrl is stored back into room.browser.
            String url = "mochatroom:ViewPeerDetails?username=" + StringUtil.urlEncode(peer.getStringProperty((byte) 0));

            room.browser = web.openUrl(room.browser, url);
            
        }
        
    }

    /** The list's title and rows. */
    private void setList(String title, Vector peers) {
        setTitle(title);
        setTitleImage(UiAssets.loadImage(UiAssets.chatRoomKey));
        addAll(peers);
    }

    /** Shown while the list is empty. */
    private void setStatus(String status) {
        emptyMessage = status;
    }

    /** An empty list saying text, with icon as the title's picture until the members come. */
    private void showLoading(String text, Image icon) {
        clearSelection();
        setTitleImage(icon);
        emptyMessage = text;
        repaint();
    }

    /**
     * Refresh is allowed only while a room is set and the user is logged in.
     */
    private boolean canRefresh() {
        return room != null && MORANGE.instance.isLoggedIn();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PeerListScreen");
    }

    /**
     * Clears the singleton so that the next getInstance builds a new screen.
     */
    public static void staticSuperCleaningRoutine() {
        instance = null;
    }

}
