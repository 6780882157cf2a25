/*
 * Runs a receive loop on its own thread that takes packets from a NetworkSession and routes them.
 * When isSuccess() is true, the packet is routed by its code, and only a kick is acted on.
 * Otherwise it is routed by its type. Type 18 is parsed as SysInfo and passed to a handler
 * registered by key or action number. Any other type goes to the ValueReader registered for it,
 * which parses with readValue() and then consumes the result with putValue(). The handler tables
 * are filled by other components and read on the receive thread.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

public final class PacketDispatcher implements Runnable {
   private NetworkSession connection;
   /**
    * Maps an Integer packet type to the ValueReader that parses and consumes that type.
    */
   private Hashtable processors;
   /**
    * Keys are either a request key, used for a single reply, or the decimal string of a SysInfo
    * action number.
    */
   private Hashtable actions;
   /**
    * Volatile so that stop() called from another thread is seen by the loop in run().
    */
   public volatile boolean running;

   static {
      MultiME.classLoaded("PacketDispatcher");
   }

   public PacketDispatcher(NetworkSession connection) {
      this.connection = connection;
      this.processors = new Hashtable();
      this.actions = new Hashtable();
      this.running = false;
   }

   public final void registerAction(String key, SysInfoHandler handler) {
      this.actions.put(key, handler);
   }

   /**
    * A second registration for the same type replaces the first.
    */
   public final void registerProcessor(int type, ValueReader processor) {
      this.processors.put(new Integer(type), processor);
   }

   public final void unregisterProcessor(int type, ValueReader processor) {
      Integer key;
      // Removal happens only if the caller's processor is still the registered one, so a stale
      // unregister cannot drop a newer registration.
      if (this.processors.get(key = new Integer(type)) == processor) {
         this.processors.remove(key);
      }

   }

   public final void stop() {
      this.running = false;
   }

   public final void start() {
      // running turns true only when the new thread enters run(), so it still reads false right
      // after start() returns.
      this.running = false;
      (new Thread(this)).start();
   }

   /**
    * The connection is reset every MORANGE.instance.timeout ms, with numbered P/Q log lines around each
    * reset. An IOException closes the connection and ends the thread. Polling happens every 400
    * ms.
    */
   public final void run() {
      this.running = true;
      long lastReset = System.currentTimeMillis();
      int resetCount = 0;

      while(this.running) {
         try {
            // With a timeout of 60000 ms, the first pass after more than 60 s raises resetCount to
            // 1, logs P1, resets and logs Q1.
            if (System.currentTimeMillis() - lastReset > MORANGE.instance.timeout) {
               ++resetCount;
               MORANGE.instance.logger.log("P".concat(String.valueOf(resetCount)));
               this.connection.reset();
               MORANGE.instance.logger.log("Q".concat(String.valueOf(resetCount)));
               lastReset = System.currentTimeMillis();
            }

            // A null result is allowed; handlePacket() returns at once for it.
            RecordEntry packet = this.connection.receive();
            this.handlePacket(packet);
         } catch (IOException e) {
            MORANGE.instance.logger.log(new StringBuffer("RCV: ").append(e).toString());
            // Any IOException from the reset, the receive or the handling closes the connection
            // and ends this thread.
            this.connection.close();
            return;
         }

         try {
            // The pause follows every pass, so at most one packet is handled per 400 ms plus the
            // receive time.
            Thread.sleep(400L);
         } catch (Exception e) {
         }
      }

   }

   private void dispatchPacket(RecordEntry packet) throws IOException {
      // NetworkSession.KICK is the only code acted on; other codes are ignored.
      switch (packet.getCode()) {
         case NetworkSession.KICK:
            this.handleKick(packet);
            break;
         default:
            break;
      }

   }

   public final void handlePacket(RecordEntry packet) throws IOException {
      if (packet == null) {
         return;
      }

      if (packet.getCode() != NetworkSession.ACK) {
         // The type is logged in hexadecimal, so type 14 logs T=e.
         MORANGE.instance.logger.log((new StringBuffer("T=")).append(Integer.toString(packet.getInt((byte)0), 16)).toString());
      }

      if (packet.isSuccess()) {
         this.dispatchPacket(packet);
      } else {
         this.dispatchTyped(packet);
      }

      // The flush is skipped when dispatch throws an IOException, which then ends the loop in
      // run().
      this.connection.flush();
   }

   private void dispatchTyped(RecordEntry packet) throws IOException {
      int type = packet.getInt((byte)0);
      Integer typeKey = new Integer(type);
      InputStream stream = packet.stream;
      String key = packet.getString((byte)0);
      // type 18 carries system info rather than a registered processor's data
      if (typeKey.intValue() == 18) {
         try {
            SysInfo message = (SysInfo)(new SysInfo()).readFrom(stream);
            this.dispatchSysInfo(key, message);
         } catch (Exception e) {
            MORANGE.instance.logger.log(new StringBuffer("dispatchSysInfo: ").append(e).toString());
         }

      } else {
         ValueReader processor;
         if ((processor = (ValueReader)this.processors.get(typeKey)) == null) {
            // With no processor the packet is logged and dropped without parsing.
            MORANGE.instance.logger.log((new StringBuffer("Dispatch: no processor for type ")).append(Integer.toString(typeKey.intValue(), 16)).append(".").toString());
         } else {
            this.parseAndProcess(type, key, packet.getBoolean((byte)0), stream, processor);
         }
      }
   }

   private void parseAndProcess(int type, String key, boolean notify, InputStream stream, ValueReader processor) throws IOException {
      ListRequest request = null;

      try {
         // An IOException gives emptyInstance and an Error gives defaultInstance, so putValue()
         // still runs with a placeholder request after a failed parse.
         request = processor.readValue(type, stream);
      } catch (IOException e) {
         request = ListRequest.emptyInstance;
         MORANGE.instance.logger.log(new StringBuffer("Parse: ").append(e).toString());
         this.connection.flush();
      } catch (Error e) {
         request = ListRequest.defaultInstance;
         MORANGE.instance.logger.log(new StringBuffer("Parse: ").append(e).toString());
         this.connection.flush();
      }

      // This branch is reached only when readValue() itself returns null.
      if (request == null) {
         MORANGE.instance.logger.log("Dispatch: packet not parsed.");
      } else {
         processor.putValue(key, request);
         CanvasScreen screen;
         // The packet's boolean flag asks for a screen message, shown only while connected and a
         // displayed current screen exists.
         if (notify && MORANGE.instance.isConnected() && CanvasScreen.instance.isDisplayed() && (screen = CanvasScreen.instance.currentScreen) != null) {
            screen.showMessage(Strings.lookup("use this feature."));
         }

      }
   }

   private void dispatchSysInfo(String key, SysInfo message) {
      byte action;
      // Kind 0 is a server ping and is only logged.
      if ((action = message.kind) == 0) {
         MORANGE.instance.logger.log("ServerPing");
      } else {
         SysInfoHandler handler = null;
         if (!StringUtil.isEmpty(key)) {
            // A handler found by key is removed, so it answers one reply only; handlers found by
            // action number stay registered.
            handler = (SysInfoHandler)this.actions.remove(key);
         }

         if (handler == null) {
            // For action 5 with no keyed handler, this looks up the key "5".
            handler = (SysInfoHandler)this.actions.get(String.valueOf(action));
         }

         if (handler == null) {
            // The fallback handles only kind 5; any other unhandled action is logged.
            if (!this.processSysInfo(message)) {
               MORANGE.instance.logger.log(new StringBuffer("DispatchSysInfo: no processor for action ").append(action).append(".").toString());
            }

         } else {
            handler.handle(message);
         }
      }
   }

   private void handleKick(RecordEntry packet) throws IOException {
      int reason;
      // A null packet counts as reason 1; reason 1 is another login, 2 is server maintenance, and
      // any other value just closes the connection.
      if ((reason = packet == null ? 1 : DataIO.readCode(packet.stream)) == 1) {
         MORANGE.instance.logger.log("Kicked off by another login.");
         MORANGE.instance.closeScreen();
         this.connection.disconnect();
         CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Your account is logged in from another place."), 1);
      } else if (reason == 2) {
         MORANGE.instance.logger.log("Kicked off by server maintenance.");
         (new Thread() {
            public final void run() {
               MORANGE.instance.closeScreen();
               PacketDispatcher.this.connection.disconnect();
               String text = Strings.lookup("System is under maintenance. Will automatically login again soon.");
               Dialog dialog = MORANGE.instance.showDialog(text, 2);

               // count down five minutes while the login session stays open
               long start = System.currentTimeMillis();
               // The wait ends after 300000 ms or as soon as the login session is cleared
               // elsewhere.
               while (System.currentTimeMillis() - start < 300000L && MORANGE.instance.loginSession != null) {
                  // After 65 s elapsed this gives (300000 - 65000) / 1000 = 235 seconds shown.
                  int secondsLeft = (int)((300000L - (int)(System.currentTimeMillis() - start)) / 1000L);
                  dialog.setText((new StringBuffer(String.valueOf(Strings.lookup("System is under maintenance. Will automatically login again soon.")))).append(" (").append(secondsLeft).append(")").toString());

                  try {
                     Thread.sleep(1000L);
                  } catch (Exception e) {
                  }
               }

               // A new login starts only if the session is still open once the wait ends.
               if (MORANGE.instance.loginSession != null) {
                  MORANGE.instance.logout();
                  MORANGE.instance.reconnect(true);
               }

            }
         }).start();
      } else {
         this.connection.close();
      }

   }

   private void runSysInfoTask(final SysInfo message) {
      (new Thread() {
         public final void run() {
            Vector args = message.values;
            // Element 0 of the values is the form title and element 1 is the text shown in the
            // form.
            BaseForm form = new BaseForm((String)args.elementAt(0), null, false);
            String link = (String)args.elementAt(1);
            TextBlock attachment = new TextBlock(form, link, 0, ThemeColors.textColor, -1);
            form.addItem(attachment);
            form.show();
         }
      }).start();
   }

   private boolean processSysInfo(SysInfo message) {
      try {
         if (message.kind != 5) {
            return false;
         } else {
            // The form is built on a new thread, so errors thrown inside it are not caught here.
            this.runSysInfoTask(message);
            return true;
         }
      } catch (Exception e) {
         MORANGE.instance.logger.log(new StringBuffer("ProcessSysInfo: ").append(e).toString());
         return false;
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("PacketDispatcher");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
