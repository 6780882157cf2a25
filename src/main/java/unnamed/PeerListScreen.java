package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Singleton list of the peers of one ChatRoom. The constructor also sets instance.
 */
public final class PeerListScreen extends ItemListScreen {

    public static PeerListScreen instance;
    public ChatMessage target;
    private Command refreshCommand;

    static {
        MultiME.classLoaded("c");
    }

    /**
     * The new and delete commands are removed. Refresh gets a priority value 4 below exit's, which
     * LCDUI treats as more important.
     */
    private PeerListScreen() {
        
        super("", -1);
        
        instance = this;
        
        newCommand = null;
        deleteCommand = null;
        refreshCommand = new Command(Strings.lookup("Refresh list"), Command.SCREEN, exitCommand.getPriority() - 4);
        
    }
    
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
     * target must not be null. Repaint is switched off while the list and status change, so the
     * screen redraws once.
     */
    public final void setTarget(ChatMessage target) {
        
        clearSelection();
        this.target = target;
        
        setUpdating(false);
        setList(target.title, target.getPeers());
        setStatus(target.status);
        setUpdating(true);
        
    }

    public final void onShow() {

        super.onShow();
        
        // Peers are only requested when the list is empty, so coming back to a filled list does
        // not reload it.
        if (items.isEmpty()) {
            
            requestPeerList();
            
        }
        
        
    }
    /**
     * target is cleared after the base back handling, which may still use it.
     */
    public final void handleBack() {
        
        super.handleBack();
        
        this.target = null;
        
    }
    
    /**
     * Needs target set. Sends request type 11 with the room id as its only parameter and passes
     * the room along.
     */
    private void requestPeerList() {
        
        showLoading(Strings.lookup("Loading"), UiAssets.loadImage(UiAssets.progressKey));
        
        Vector sp = new Vector();
        sp.addElement(new Integer(target.id));
        
        ClientSession.getInstance();
        ClientSession.sendRequest((byte) 11, sp, DataIO.newId(), 0, target);
        
    }
    
    public final boolean handleCommand(Command c) {
        
        if (c == refreshCommand) {
            
            if (canRefresh()) {
                requestPeerList();
            }
            
            return true;
            
        } else if (c instanceof MenuCommand) {

            MenuCommand m = (MenuCommand) c;
            if (m.payload instanceof String) {
                
                RoomManager.getInstance().handleAction(target, (String) m.payload);
                
            }
            
        }
        
        return false;
        
    }

    /**
     * Peers with action items get a menu. Others open a details page, and the browser handle is
     * kept on the room so the next call closes and replaces it.
     */
    public final void onItemOpened(ConfigNode p1) {
        
        if (p1 == null || !(p1 instanceof ChatRoomPeer)) {
            return;
        }
        
        ChatRoomPeer peer = (ChatRoomPeer) p1;
        
        if (!peer.items.isEmpty()) {
            super.showMenu(Strings.lookup("Select an action"), this, peer.items, 0);
            return;
        }
        
        WebSettings w = (WebSettings) ServiceLocator.lookup("WebInterface");
        
        if (w != null) {

            String url = "mochatroom:ViewPeerDetails?username=" + StringUtil.urlEncode(peer.getStringProperty((byte) 0));

            target.browser = w.openUrl(target.browser, url);
            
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

    private boolean canRefresh() {
        return target != null && MORANGE.instance.isLoggedIn();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("c");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }

}
