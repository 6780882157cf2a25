package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import multime.MultiME;

/**
 * Singleton service for packet type 14. It registers itself with the session's dispatcher when created
 * and unregisters in release().
 */
public final class CommunityComponent implements Service, ValueReader {
   public static CommunityComponent instance;

   static {
      MultiME.classLoaded("CommunityComponent");
   }

   /**
    * The chat registry and community client are set up before registering, so type-14 packets
    * arriving after registration find both ready.
    */
   private CommunityComponent() {
      instance = this;
      ChatRegistry.load();
      CommunityClient.open();
      MORANGE.instance.network.dispatcher.registerProcessor(14, this);
   }

   /**
    * Returns null if nothing was created. Otherwise it undoes the constructor's setup and returns
    * the old instance, so the next getInstance() builds a fresh one.
    */
   public static Service release() {
      if (instance == null) {
         return null;
      } else {
         ChatRegistry.unload();
         CommunityClient.close();
         MORANGE.instance.network.dispatcher.unregisterProcessor(14, instance);
         CommunityComponent released = instance;
         instance = null;
         return released;
      }
   }

   public static synchronized CommunityComponent getInstance() {
      if (instance == null) {
         // the constructor stores itself in instance
         new CommunityComponent();
      }

      return instance;
   }

   public final void onLogin() {
      refresh();
   }

   public final void onLogout() {
   }

   public final void onMessage(String message) {
   }

   public final void onReset() {
   }

   public final void refresh() {
      CommunityClient.getInstance().requestList();
   }

   /** The room list. */
   public final void open() {
      RoomManager.getInstance().showRooms();
   }

   public final void onPause() {
   }

   public final void onResume() {
   }

   /**
    * Wraps the action and values in a RoomPacket request and sends them as a type-14 request under
    * the given key.
    */
   public static void send(byte action, Vector values, String key, int mode) {
      MORANGE.instance.network.send(key, 14, mode, new RoomPacket().configure(action, values), null);
   }

   public final ListRequest readValue(int type, InputStream stream) throws IOException {
      return new RoomPacket().readFrom(stream);
   }

   /**
    * Values are expected as id (Integer), type (Byte) and payload bytes. Type 3 adds a new room
    * or merges into the existing one. Types 0 and 2 append text or an image to an existing
    * room's view. Other types are dropped, and an empty vector is ignored.
    */
   private static void deliverMessage(Vector values) {
      if (values.isEmpty()) {
         return;
      }

      ChatRoom existing = ChatRegistry.getInstance().find(((Integer)values.elementAt(0)).intValue());
      byte type = (Byte)values.elementAt(1);
      byte[] data = (byte[])values.elementAt(2);
      if (type == 3) {
         ChatRoom room = new ChatRoom(StringUtil.fromBytes(data));
         room.onlineCount = 1;
         if (existing == null) {
            ChatRegistry.getInstance().add(room);
            return;
         }

         existing.merge(room);
         return;
      }

      ChatInterface chat;
      if (existing != null && (chat = (ChatInterface)ServiceLocator.lookup("ChatInterface")) != null) {
         if (existing.view == null) {
            ChatRegistry.getInstance().attach(existing, false);
         }

         // Checked again because attach() may still leave the view null.
         if (existing.view != null) {
            if (type == 0) {
               chat.appendText(existing.view, StringUtil.fromBytes(data));
               return;
            }

            if (type == 2) {
               chat.setImage(existing.view, ImageLoader.createImageSafe(data, 0, data.length), data, true);
            }
         }
      }
   }

   /**
    * Runs only when DataIO accepts the request for the current screen. The key is acknowledged
    * before the payload is handled. Kind 9 copies the number online and redraws the text.
    */
   public final void putValue(String key, ListRequest request) {
      if (DataIO.isValid(request, CanvasScreen.instance.currentScreen)) {
         try {
            // A request of another class throws here; the catch below only logs it.
            ListRequest packet = (RoomPacket)request;
            MORANGE.instance.network.acknowledge(key);
            Vector values = packet.values;
            switch(packet.kind) {
            case 1:
               deliverMessage(values);
               break;
            case 9:
               ChatRoom update = (ChatRoom)values.firstElement();
               ChatRoom room;
               if ((room = ChatRegistry.getInstance().find(update.id)) != null) {
                  room.onlineCount = update.onlineCount;
                  Object view;
                  ChatInterface chat;
                  if ((view = room.view) != null && (chat = (ChatInterface)ServiceLocator.lookup("ChatInterface")) != null) {
                     chat.appendText(view, room.getText());
                     return;
                  }
               }
               return;
            case 11:
               CommunityClient.getInstance().handleReply(key, values);
               return;
            default:
               return;
            }
         } catch (Exception e) {
            MORANGE.instance.logger.log(new StringBuffer("processFriend: ").append(e).toString());
         }
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("CommunityComponent");
   }

   public static void staticSuperCleaningRoutine() {
      instance = null;
   }
}
