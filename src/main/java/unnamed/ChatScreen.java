/*
 * Shows one chat session as a scrolling list of lines and lets the user write messages, send
 * pictures, pick smileys or phrases and switch between open chats. Incoming and outgoing text both
 * pass through showLine, which picks a prefix and colours, appends the line, trims the list, logs
 * it to ChatHistory and marks the chat as used. The hasChatted flag ties handleBack and the End
 * chat command to ChatManager: a one-to-one chat with no exchanged lines is torn down on back. A
 * strip of session icons is drawn above the soft keys, and the same method hit-tests taps on it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ChatScreen extends BaseForm implements TextListener, ChoiceListener, PhotoCallback {
   /**
    * Sentinel compared only by reference; passing it as sender marks a status line that gets ". "
    * and does not count as chatting.
    */
   public static Object systemMarker;
   /**
    * The two prefixes swap direction with BaseItem.alternateLayout, so own and peer lines always
    * point opposite ways.
    */
   public static String senderPrefix;
   public static String peerPrefix;
   private static Command writeCommand;
   private static Command openUrlCommand;
   private static Command sendPictureCommand;
   private static Command smileysCommand;
   private static Command phrasesCommand;
   private static Command jumpToBottomCommand;
   private static Command endChatCommand;
   private static Command separatorCommand;
   private static Command historyCommand;
   private static Command usersCommand;
   /**
    * Holds the server-supplied chat-room commands; addCommands flattens its sub-commands into the
    * menu, and both it and updateMoreMenu lock on this object.
    */
   private MenuCommand moreMenu;
   private ChatSession session;
   /**
    * Written only by markOnline and markOffline in this class.
    */
   public boolean peerOnline;
   /**
    * Set once any non-system line is shown or text is delivered; it keeps the session open on back
    * and makes End chat appear.
    */
   private boolean hasChatted;
   private static Command cameraSettingsCommand;
   public String nickname;
   /**
    * When true, handleBack ends the session even after lines were exchanged or for a chat room.
    */
   public boolean forceClose;
   /**
    * The compose box opened by writeMessage; every new line is copied into its ticker, and onShow
    * and deliver drop the reference.
    */
   private EditTextBox writeDialog;

   static {
      MultiME.classLoaded("ChatScreen");
      systemMarker = new Object();
      senderPrefix = BaseItem.alternateLayout ? " > " : " < ";
      peerPrefix = BaseItem.alternateLayout ? " < " : " > ";
      writeCommand = new Command(Strings.lookup("Write"), Command.SCREEN, 0);
      openUrlCommand = new Command(Strings.lookup("Open URL"), Command.SCREEN, 0);
      sendPictureCommand = new Command(Strings.lookup("Send a picture"), Command.SCREEN, 1);
      smileysCommand = new Command(Strings.lookup("Smileys"), Command.SCREEN, 2);
      phrasesCommand = new Command(Strings.lookup("Common phrases"), Command.SCREEN, 3);
      jumpToBottomCommand = new Command(Strings.lookup("Jump to bottom"), Command.SCREEN, 4);
      // End chat sits one priority step below back, and the separator one step below End chat, so
      // they order next to back.
      endChatCommand = new Command(Strings.lookup("End chat"), Command.SCREEN, backCommand.getPriority() - 1);
      separatorCommand = new Command("-", Command.SCREEN, endChatCommand.getPriority() - 1);
      historyCommand = new Command(Strings.lookup("History"), Command.SCREEN, 6);
      usersCommand = new Command(Strings.lookup("User(s)"), Command.SCREEN, 7);
      cameraSettingsCommand = new MenuCommand(0, Strings.lookup("Camera settings"), Command.SCREEN, 0, null);
   }

   public ChatScreen(ChatSession session) {
      // The title and icon come from the session's contact.
      super(session.contact.getName(), session.getIcon(), true);
      this.moreMenu = new MenuCommand(0, Strings.lookup("More"), Command.SCREEN, 60, null);
      this.peerOnline = true;
      this.hasChatted = false;
      this.forceClose = false;
      this.session = session;
      this.initChatState();
   }

   /**
    * Replaces the More sub-commands with the given list; a null list leaves the menu unchanged.
    * Each element's payload is cast to String, so a non-String payload throws here. usersCommand
    * is appended unless an entry already starts with "mochatroom:ShowPeerList", so the member list
    * is never offered twice.
    */
   public final synchronized void updateMoreMenu(Vector commands) {
      if (commands == null) {
         return;
      }

      synchronized(this.moreMenu) {
         this.moreMenu.clearSubCommands();
         boolean addUsers = true;

         for(int i = 0; i < commands.size(); ++i) {
            MenuCommand command;
            if (((String)(command = (MenuCommand)commands.elementAt(i)).payload).startsWith("mochatroom:ShowPeerList")) {
               addUsers = false;
            }

            this.moreMenu.addSubCommand(command);
         }

         if (addUsers) {
            this.moreMenu.addSubCommand(usersCommand);
         }
      }
   }

   /**
    * The peer counts as offline only when ChatManager does not know the contact and the contact
    * itself reports offline.
    */
   private void initChatState() {
      if (ChatManager.getInstance().lookupContact(this.session.contact) == null && !this.session.contact.isOnline()) {
         this.markOffline();
      } else {
         this.markOnline();
      }
   }

   /**
    * Ends the session, unregisters it from ChatManager and then releases it, in that order.
    */
   private void leaveChat() {
      this.session.end();
      ChatManager.getInstance().removeSession(this.session);
      this.session.release();
   }

   /**
    * Does nothing while the screen is inactive. After closing, a one-to-one chat in which nothing
    * was exchanged, or any chat with forceClose set, drops its queued messages and is ended;
    * otherwise the session stays registered.
    */
   public final void handleBack() {
      if (!this.isActive()) {
         return;
      }

      this.close();
      if (this.forceClose || !this.hasChatted && !this.session.contact.isChatRoom()) {
         this.session.pendingMessages.removeAllElements();
         this.leaveChat();
      }
   }

   private void markChatted() {
      if (!this.hasChatted) {
         this.hasChatted = true;
      }
   }

   /**
    * The old compose box is forgotten so later lines stop updating its ticker, and the session is
    * marked read.
    */
   public final void onShow() {
      this.writeDialog = null;
      this.session.setUnread(false);
      super.onShow();
   }

   public final void onPeerOffline() {
      this.showLine(systemMarker, this.session.contact.getName() + " " + Strings.lookup("is offline."));
      this.markOffline();
   }

   public final void onPeerOnline() {
      this.showLine(systemMarker, this.session.contact.getName() + " " + Strings.lookup("is online."));
      this.markOnline();
   }

   private void markOffline() {
      this.peerOnline = false;
      this.setTitleImage(this.session.getIcon());
      this.repaint();
   }

   private void markOnline() {
      this.peerOnline = true;
      this.setTitleImage(this.session.getIcon());
      this.repaint();
   }

   /**
    * Runs the text through the smiley parser into the item list with updates paused and the items
    * locked; returns the last block the parser created.
    */
   public final TextBlock appendText(String text, int start, int end, int style, int color, int flags) {
      TextBlock lastRun;
      synchronized(this.items) {
         this.clearFocus();
         this.setUpdating(false);
         lastRun = Smiley.parseSmileys(this, this.items, text, start, end, style, color, flags, null, true);
         this.setUpdating(true);
      }
      return lastRun;
   }

   /**
    * The prefix is appended first in style 1 and the text follows with appendLine, then the item
    * list is trimmed from the front. The limit counts items, not messages, so one message can use
    * several of the 300 slots.
    */
   public static void appendMessage(BaseForm form, String prefix, String text, int prefixColor, int textColor) {
      form.setUpdating(false);
      if (!StringUtil.isEmpty(prefix)) {
         form.appendText(prefix, -1, -1, 1, prefixColor, -1);
      }

      form.appendLine(text, 0, textColor, -1);
      Vector lines = form.items;
      synchronized(lines) {
         form.clearFocus();

         // keep only the most recent 300 lines
         while(lines.size() > 300) {
            lines.removeElementAt(0);
         }

      }
      form.setUpdating(true);
      form.refreshView();
   }

   public final void showLine(Object sender, String text) {
      this.showLine(sender, text, 0);
   }

   /**
    * A color of zero or below means use the default for the sender kind. Null sender: no prefix,
    * the given color for both parts. systemMarker: ". " prefix. The empty string, which deliver
    * passes for the user's own text: with nickname "Ann" the prefix is " Ann > " normally or " <
    * Ann " in the alternate layout, and senderPrefix alone without a nickname. Any other String is
    * used as the prefix itself; any other object gets peerPrefix and only a default text colour.
    */
   public final void showLine(Object sender, String text, int color) {
      int prefixColor = color;
      int textColor = color;
      String prefix = "";
      if (sender != null) {
         if (sender == systemMarker) {
            if (color < 0 || color == 0) {
               textColor = prefixColor = 34816;
            }

            prefix = ". ";
         } else if (sender == "") {
            if (color < 0 || color == 0) {
               textColor = prefixColor = 0;
            }

            if (!StringUtil.isEmpty(this.nickname)) {
               if (BaseItem.alternateLayout) {
                  prefix = peerPrefix + this.nickname + " ";
               } else {
                  prefix = " " + this.nickname + peerPrefix;
               }
            } else {
               prefix = senderPrefix;
            }
         } else {
            if (sender instanceof String) {
               if (color < 0 || color == 0) {
                  prefixColor = 39168;
                  textColor = 3368703;
               }

               prefix = (String)sender;
            } else {
               if (color < 0 || color == 0) {
                  textColor = 3368703;
               }

               prefix = peerPrefix;
            }

         }
      }

      // The full prefixed line is what gets logged and shown in the compose box ticker.
      appendMessage(this, prefix, text, prefixColor, textColor);
      String line = prefix + text;
      // Made here, the history opens its record stores even when no line is kept.
      ChatHistory.getInstance();
      ChatHistory.logMessage(this.session, line);
      EditTextBox dialog;
      if ((dialog = this.writeDialog) != null) {
         dialog.setTickerText(line);
      }

      // Status lines and prefix-less lines do not count as chatting.
      if (sender != null && sender != systemMarker) {
         this.markChatted();
      }

   }

   /**
    * Returns false for commands it does not know so the caller can handle them.
    */
   public final boolean handleCommand(Command command) {
      boolean handled = false;
      this.prepare();
      if (command == writeCommand) {
         this.writeMessage();
         handled = true;
      } else {
         BaseItem item;
         if (command == openUrlCommand) {
            if ((item = this.getFocusedItem()) != null && !StringUtil.isEmpty(item.getUrl())) {
               super.openLink(item.getUrl());
            }

            handled = true;
         } else if (command == endChatCommand) {
            // The index is taken before leaveChat removes the session; switchTo then opens
            // whichever chat now fills that slot, or the screen goes back when none are left.
            int index = ChatManager.getInstance().indexOf(this.session);
            this.leaveChat();
            // With session null, the branches below that use it check for null first.
            this.session = null;
            if (ChatManager.getInstance().getSessionCount() > 0) {
               ChatManager.getInstance().switchTo(index, this, 1);
            } else {
               super.handleBack();
            }

            handled = true;
         } else {
            ChatRecord record;
            if (command == historyCommand) {
               // Looks the history up by the contact's string property 0, the same key addCommands
               // uses to decide whether to offer History.
               if ((record = ChatHistory.getInstance().findRecord(this.session.contact.getStringProperty((byte)0))) != null) {
                  ChatHistory.getInstance().showRecord(record);
               }

               handled = true;
            } else if (command == smileysCommand) {
               Smiley.showPicker(this);
               handled = true;
            } else if (command == phrasesCommand) {
               Phrases.showPicker(this);
               handled = true;
            } else if (command == sendPictureCommand) {
               PictureSender.start(this);
               handled = true;
            } else if (command == cameraSettingsCommand) {
               SnapshotSupport.getSnapshotFactory().showSettings();
               handled = true;
            } else if (command == jumpToBottomCommand) {
               this.scrollToBottom();
               handled = true;
            } else if (command == usersCommand) {
               // Only runs when the contact carries an attachment, which CommunityService receives
               // to show its members.
               if (this.session != null && this.session.contact != null && this.session.contact.attachment != null) {
                  ((CommunityService)ServiceLocator.lookup("CommunityInterface")).showMembers(this.session.contact.attachment);
               }

               handled = true;
            } else {
               MenuCommand menuCommand;
               // Only chat-room menu commands with a String payload reach CommunityService; a
               // payload equal, ignoring case, to "mochatroom:SendPicture" also opens the local
               // picture sender before the action is forwarded.
               if (command instanceof MenuCommand && this.session != null && this.session.contact != null && this.session.contact.isChatRoom() && (menuCommand = (MenuCommand)command).payload instanceof String) {
                  String action;
                  if (StringUtil.equalsIgnoreCase(action = (String)menuCommand.payload, "mochatroom:SendPicture", true)) {
                     PictureSender.start(this);
                  }

                  ((CommunityService)ServiceLocator.lookup("CommunityInterface")).runCommand(this.session.contact.attachment, action);
                  handled = true;
               }
            }
         }
      }

      return handled;
   }

   /**
    * Refuses to compose when the contact has a presence whose state is not 2; otherwise opens a
    * 500-character box whose result comes back through deliver.
    */
   private void writeMessage() {
      if (this.isActive()) {
         if (this.session != null && this.session.contact != null && this.session.contact.presence != null && this.session.contact.presence.state != 2) {
            this.showMessage(Strings.lookup("You are offline."), 1);
         } else {
            (this.writeDialog = (new EditTextBox(Strings.lookup("Write to") + " " + this.session.contact.getName(), null, 500)).setExtraCommandsVisible(true)).setResultCallback(this);
         }
      }
   }

   /**
    * The order of additions sets the menu layout; several entries depend on state, such as Open
    * URL only when the focused item has a URL and Jump to bottom only when not already at the
    * bottom.
    */
   public final void addCommands(Vector menu) {
      if (PictureSender.isAvailable() && !this.session.contact.isChatRoom()) {
         this.addCommand(menu, sendPictureCommand);
      }

      if (ChatHistory.getInstance().findRecord(this.session.contact.getStringProperty((byte)0)) != null) {
         this.addCommand(menu, historyCommand);
      }

      this.addCommand(menu, backCommand);
      BaseItem item;
      if ((item = this.getFocusedItem()) != null && !StringUtil.isEmpty(item.getUrl())) {
         this.addCommand(menu, openUrlCommand);
      }

      if (!this.isAtBottom()) {
         this.addCommand(menu, jumpToBottomCommand);
      }

      if (this.hasChatted || this.session.contact.isChatRoom()) {
         this.addCommand(menu, endChatCommand);
      }

      this.addCommand(menu, writeCommand);
      // Smileys are offered only when their image loaded as something other than
      // UiAssets.emptyImage.
      if (UiAssets.loadImage(UiAssets.smileysKey) != UiAssets.emptyImage) {
         this.addCommand(menu, smileysCommand);
      }

      if (Phrases.isEnabled()) {
         this.addCommand(menu, phrasesCommand);
      }

      if (!this.session.contact.isChatRoom()) {
         this.addCommand(menu, separatorCommand);
      }

      // usersCommand goes in directly only while More is empty; once More is filled,
      // updateMoreMenu has already put it there unless the server supplied its own peer list.
      if (!this.moreMenu.hasSubCommands() && ServiceLocator.lookup("CommunityInterface") != null && this.session.contact.attachment != null) {
         this.addCommand(menu, usersCommand);
      }

      Vector subCommands;
      if ((subCommands = this.moreMenu.subCommands) != null) {
         synchronized(this.moreMenu) {
            for(int i = 0; i < subCommands.size(); ++i) {
               this.addCommand(menu, (Command)subCommands.elementAt(i));
            }
         }
      }

   }

   public final void onPhotoTaken(byte[] data, Image image) {
      if (data != null && image != null) {
         // Pictures over 800000 bytes are not sent; the menu offers camera settings or cancel
         // instead. A null byte array or image is ignored.
         if (data.length > 800000) {
            Vector choices;
            (choices = new Vector()).addElement(cameraSettingsCommand);
            choices.addElement(MenuCommand.cancelCommand);
            this.showMenu(Strings.lookup("Picture is too big. Please change camera setting."), null, choices, 0);
         } else {
            this.session.sendPicture(data, image);
         }

      }
   }

   public final void onFileChosen(String name, byte[] data) {
      // The image is decoded before the checks; a file over 800000 bytes only gets a message, with
      // no settings choice.
      Image image = ImageLoader.createImage(data);
      if (data != null && image != null) {
         if (data.length > 800000) {
            this.showMessage(Strings.lookup("Picture is too big."), 1);
         } else {
            this.session.sendPicture(data, image);
         }

      }
   }

   /**
    * Always returns null.
    */
   public final byte[] readChunk(int width, int height) {
      return null;
   }

   /**
    * Hit-tests the icon strip without drawing; a hit switches chats only when more than one is
    * open, with direction 2 when the target is left of the current chat and 1 otherwise.
    */
   private void handleTouch(int x, int y) {
      int index;
      if ((index = this.drawPeerStrip(null, x, y)) >= 0 && ChatManager.getInstance().getSessionCount() > 1) {
         ChatManager.getInstance().switchTo(index, this, ChatManager.getInstance().indexOf(this.session) > index ? 2 : 1);
      }

   }

   public final void onPointerPressed(int x, int y) {
      this.handleTouch(x, y);
      super.onPointerPressed(x, y);
   }

   public final void onPointerReleased(int x, int y) {
      this.handleTouch(x, y);
      super.onPointerReleased(x, y);
   }

   /**
    * Moves one chat left or right; returns false with a single session so the key falls through to
    * the default handling.
    */
   private boolean scrollPeer(int step) {
      if (ChatManager.getInstance().getSessionCount() > 1) {
         ChatManager.getInstance().switchTo(ChatManager.getInstance().indexOf(this.session) + step, this, step < 0 ? 2 : 1);
         return true;
      } else {
         return false;
      }
   }

   public final boolean handleKey(int keyCode) {
      int action;
      // Fire opens the compose box; left and right switch chats before the form's own key handling
      // gets a chance.
      if ((action = this.mapKey(keyCode)) == Canvas.FIRE) {
         this.writeMessage();
         return true;
      } else if (action == Canvas.LEFT) {
         if (this.scrollPeer(-1)) {
            return true;
         }
      } else if (action == Canvas.RIGHT && this.scrollPeer(1)) {
         return true;
      }

      return super.handleKey(keyCode);
   }

   /**
    * Empty text is ignored; otherwise it is shown as the user's own line before being sent, so it
    * appears even if sending is slow.
    */
   public final void deliver(String text, Object context) {
      this.writeDialog = null;
      if (!StringUtil.isEmpty(text)) {
         this.markChatted();
         this.showLine("", text);
         this.session.sendText(text);
      }
   }

   /**
    * Only the first selection is used, and its code is sent at once as if typed.
    */
   public final void onChosen(Vector selection) {
      if (!selection.isEmpty()) {
         this.deliver(((Smiley)selection.elementAt(0)).code, null);
      }
   }

   public final boolean isChat() {
      return true;
   }

   public final void paintContent(Graphics graphics) {
      // The strip is painted after the content so it sits on top of the lines.
      super.paintContent(graphics);
      this.drawPeerStrip(graphics, -1, -1);
   }

   // Draws the icons of all open chats; with a null Graphics it only returns the icon under (x, y).
   private int drawPeerStrip(Graphics graphics, int x, int y) {
      if (this.session == null) {
         return -1;
      } else {
         ChatManager manager;
         int count;
         if ((count = (manager = ChatManager.getInstance()).getSessionCount()) <= 1) {
            return -1;
         } else {
            // Every icon is laid out with the current session's icon size, each step being width +
            // 2 pixels.
            int current = manager.indexOf(this.session);
            int areaWidth = screenWidth;
            int areaHeight = screenHeight;
            Image icon;
            int width = (icon = this.session.getIcon()).getWidth();
            int height = icon.getHeight();
            // Centres the row; e.g. screen 240, icon 16 and 3 chats give left = (240 - 54) / 2 =
            // 93, and current chat 2 sits at 93 + 36 = 129.
            int left = (areaWidth - (width + 2) * count) / 2;
            int top = areaHeight - height - this.getSoftKeyHeight() - 2;
            int currentX;
            // Shifts the row so the current icon stays 2 pixels inside the screen; with 20 chats,
            // left = -60 and current 0 gives currentX = -60, so left becomes 2.
            if ((currentX = left + current * (width + 2)) < 2) {
               left += 2 - currentX;
            }

            if (currentX > areaWidth - 2 - width) {
               left -= currentX - (areaWidth - 2 - width);
            }

            int hit = -1;

            for(int i = 0; i < count; ++i) {
               Image sessionIcon = manager.getSession(i).getIcon();
               // The translation is subtracted only when drawing; a hit test with null Graphics
               // uses raw coordinates.
               int iconX = left + i * (width + 2) - (graphics == null ? 0 : graphics.getTranslateX());
               // If icons overlap, the last matching index wins.
               if (DataIO.inRect(x, y, iconX, top, width, height)) {
                  hit = i;
               }

               if (graphics != null) {
                  graphics.drawImage(sessionIcon, iconX, top, 0);
                  if (i == current) {
                     graphics.setColor(ThemeColors.inputBrandColor);
                     graphics.drawRect(iconX - 1, top - 1, width + 1, height + 1);
                  }
               }
            }

            return hit;
         }
      }
   }

   /**
    * Rebuilds the same static state as the static initializer, so the commands exist again after
    * staticSuperCleaningRoutine.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ChatScreen");
      systemMarker = new Object();
      senderPrefix = BaseItem.alternateLayout ? " > " : " < ";
      peerPrefix = BaseItem.alternateLayout ? " < " : " > ";
      writeCommand = new Command(Strings.lookup("Write"), Command.SCREEN, 0);
      openUrlCommand = new Command(Strings.lookup("Open URL"), Command.SCREEN, 0);
      sendPictureCommand = new Command(Strings.lookup("Send a picture"), Command.SCREEN, 1);
      smileysCommand = new Command(Strings.lookup("Smileys"), Command.SCREEN, 2);
      phrasesCommand = new Command(Strings.lookup("Common phrases"), Command.SCREEN, 3);
      jumpToBottomCommand = new Command(Strings.lookup("Jump to bottom"), Command.SCREEN, 4);
      endChatCommand = new Command(Strings.lookup("End chat"), Command.SCREEN, backCommand.getPriority() - 1);
      separatorCommand = new Command("-", Command.SCREEN, endChatCommand.getPriority() - 1);
      historyCommand = new Command(Strings.lookup("History"), Command.SCREEN, 6);
      usersCommand = new Command(Strings.lookup("User(s)"), Command.SCREEN, 7);
      cameraSettingsCommand = new MenuCommand(0, Strings.lookup("Camera settings"), Command.SCREEN, 0, null);
   }

   /**
    * Only the commands are cleared; systemMarker and the prefixes keep their values until
    * staticClinitSuperClone runs again.
    */
   public static void staticSuperCleaningRoutine() {
      writeCommand = null;
      openUrlCommand = null;
      sendPictureCommand = null;
      smileysCommand = null;
      phrasesCommand = null;
      jumpToBottomCommand = null;
      endChatCommand = null;
      separatorCommand = null;
      historyCommand = null;
      usersCommand = null;
      cameraSettingsCommand = null;
   }
}
