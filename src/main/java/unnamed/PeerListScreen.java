package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * Singleton list of the peers of one ChatRoom. The constructor also sets instance.
 */
public final class PeerListScreen extends ItemListScreen {

    public static PeerListScreen instance;
    public ChatRoom target;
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
        refreshCommand = new Command(Localizer.translate("Refresh list"), Command.SCREEN, exitCommand.getPriority() - 4);
        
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
    public final void setTarget(ChatRoom target) {
        
        clearItems();
        this.target = target;
        
        setRepaintEnabled(false);
        setList(target.title, target.getPeers());
        setStatus(target.status);
        setRepaintEnabled(true);
        
    }

    public final void onShow2() {

        super.onShow2();
        
        // Peers are only requested when the list is empty, so coming back to a filled list does
        // not reload it.
        if (listItems.isEmpty()) {
            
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
        
        showLoading(Localizer.translate("Loading"), MORANGE.instance.loadingImage);
        
        Vector sp = new Vector();
        sp.addElement(new Integer(target.id));
        
        ClientSession.getInstance();
        ClientSession.sendRequest((byte) 11, sp, DataIO.nextRequestId(), 0, target);
        
    }
    
    public final boolean onCommand(Command c) {
        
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
    public final void onItemRemoved(Record p1) {
        
        if (p1 == null || !(p1 instanceof ChatRoomPeer)) {
            return;
        }
        
        ChatRoomPeer peer = (ChatRoomPeer) p1;
        
        if (!peer.items.isEmpty()) {
            super.showMenu(Localizer.translate("Select an action"), this, peer.items, 0);
            return;
        }
        
        WebSettings w = (WebSettings) ServiceLocator.lookup("WebInterface");
        
        if (w != null) {

            String url = "mochatroom:ViewPeerDetails?username=" + StringUtil.urlEncode(peer.getStringProperty((byte) 0));

            target.browser = w.openUrl(target.browser, url);
            
        }
        
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("c");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }

}
