package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The files component. Its screen lists the user's file space on the server: the roots, then the
 * folders and files of the folder opened, with ".." to go up. Its service ("FilesInterface") gives
 * file icons and shows or saves a server file (an email attachment). Every call to the server is
 * a FileReply command of packet type 6, answered under the request's key.
 */
public final class FilesComponent extends BaseForm implements Service, FilesService, ValueReader, UrlHandler, FileHandler {
  public static final int FILES_TYPE = 6;
  private static FilesComponent instance;
  private static int requestCount;
  /** Requests waiting for their answer, by key: the waiting request's marker, then the answer. */
  private Hashtable replies = new Hashtable();
  /** The folders opened, a root first; empty while the roots are shown. */
  private Vector folders = new Vector();
  private FileItem upItem;
  private Command openCommand = new Command(Strings.lookup("Open"), Command.SCREEN, 1);
  private Command downloadCommand = new Command(Strings.lookup("Download"), Command.SCREEN, 2);
  private Command linkCommand = new Command(Strings.lookup("Share"), Command.SCREEN, 3);
  private Command quotaCommand = new Command(Strings.lookup("Quota"), Command.SCREEN, 4);
  private Command refreshCommand = new Command(Strings.lookup("Refresh"), Command.SCREEN, 5);
  /** The server file being saved to the phone, read by readChunk. */
  private String saveRef;

  static {
    MultiME.classLoaded("FilesComponent");
  }

  private FilesComponent() {
    super(Strings.lookup("MoSpace"), null, false);
    instance = this;
    upItem = new FileItem();
    upItem.setName("..");
    upItem.setStringProperty((byte) 2, "..");
    upItem.setByteProperty((byte) 0, (byte) 1);
    ServiceLocator.register(this);
    BaseForm.addUrlHandler("mofiles", this);
    MORANGE.instance.network.dispatcher.registerProcessor(FILES_TYPE, this);
  }

  /** Brings the component up: its service and its packet type. */
  public static Service load() {
    if (instance == null) {
      new FilesComponent();
    }
    return instance;
  }

  /** Takes the component down; returns what it took down, or null. */
  public static Service unload() {
    FilesComponent released = instance;
    if (released != null) {
      ServiceLocator.unregister(released);
      BaseForm.removeUrlHandler("mofiles", released);
      MORANGE.instance.network.dispatcher.unregisterProcessor(FILES_TYPE, released);
      instance = null;
    }
    return released;
  }

  /** The form the server's files (FileItems) belong to. */
  public static BaseForm getScreen() {
    return instance;
  }

  public final String getName() {
    return "FilesInterface";
  }

  /** "mofiles:" links show the file space. */
  public final boolean handleUrl(String url) {
    open();
    return true;
  }

  public final void open() {
    show();
    refresh();
  }

  /** Lists the folder shown again (the roots when none is open). */
  public final void refresh() {
    list(folders.isEmpty() ? null : (FileItem) folders.lastElement());
  }

  public final void onLogin() {
  }

  public final void onLogout() {
    folders.removeAllElements();
    clear();
  }

  public final void onReset() {
  }

  public final void onMessage(String message) {
  }

  public final void onPause() {
  }

  public final void onResume() {
  }

  /**
   * Sends a command and waits up to 30 seconds for its answer. Null when none came or it could not
   * be read. Not to be called on the receive loop's thread.
   */
  public static FileReply request(String command, Vector args) {
    FilesComponent files = instance;
    if (files == null) {
      return null;
    }
    String key;
    synchronized (files.replies) {
      key = "F" + (++requestCount);
      files.replies.put(key, key);
    }
    MORANGE.instance.network.send(key, FILES_TYPE, 0, new FileReply((byte) 0, command, args), null);
    long end = System.currentTimeMillis() + 30000;
    synchronized (files.replies) {
      while (files.replies.get(key) == key && System.currentTimeMillis() < end) {
        try {
          files.replies.wait(500);
        } catch (InterruptedException e) {
        }
      }
      Object reply = files.replies.remove(key);
      return reply instanceof FileReply ? (FileReply) reply : null;
    }
  }

  private static Vector args(String a, String b, String c, String d) {
    Vector args = new Vector();
    String[] all = { a, b, c, d };
    for (int i = 0; i < all.length && all[i] != null; i++) {
      args.addElement(all[i]);
    }
    return args;
  }

  public final ListRequest readValue(int type, InputStream stream) throws IOException {
    return new FileReply(type, stream);
  }

  /** Hands an answer to the request waiting for its key. */
  public final void putValue(String key, ListRequest request) {
    if (key == null) {
      return;
    }
    MORANGE.instance.network.acknowledge(key);
    synchronized (replies) {
      if (replies.containsKey(key)) {
        replies.put(key, request);
        replies.notifyAll();
      }
    }
  }

  /** The id the server knows a root or a file by: a root's base ("." is the user's own space). */
  private static String idOf(FileItem item) {
    if (item.getRowType() != 2) {
      return item.getStringProperty((byte) 0);
    }
    String base = item.getStringProperty((byte) 3);
    return ".".equals(base) ? MORANGE.instance.username : base;
  }

  /** Lists the roots (folder null) or a folder, on a thread of its own. */
  private void list(final FileItem folder) {
    showProgress(Strings.lookup("Loading") + "...");
    new Thread() {
      public void run() {
        FileReply reply = folder == null ? request("ls -root", null) : request("ls", args(idOf(folder), null, null, null));
        hideProgress();
        if (reply == null) {
          showMessage(FileReply.replyMessages[4]);
          return;
        }
        Vector sorted = new Vector();
        for (int i = 0; i < reply.values.size(); i++) {
          DataIO.addToList(sorted, reply.values.elementAt(i), -1);
        }
        clear();
        if (folder != null) {
          addItem(upItem);
        }
        for (int i = 0; i < sorted.size(); i++) {
          addItem((BaseItem) sorted.elementAt(i));
        }
        setTitle(folder == null ? Strings.lookup("MoSpace") : folder.getDisplayText(0));
      }
    }.start();
  }

  /** ".." goes up, a root or folder opens, a file is shown. */
  public final boolean onItemActivated(BaseItem item) {
    if (item == upItem) {
      folders.removeElementAt(folders.size() - 1);
      refresh();
    } else if (((FileItem) item).isFolder()) {
      folders.addElement(item);
      refresh();
    } else {
      FileItem file = (FileItem) item;
      open(idOf(file), file.getStringProperty((byte) 1), file.getIntProperty((byte) 0));
    }
    return true;
  }

  public final void addCommands(Vector commands) {
    BaseItem item = getFocusedItem();
    if (item != null) {
      addCommand(commands, openCommand);
    }
    if (item instanceof FileItem && ((FileItem) item).isFile()) {
      if (FileSystemSupport.isSupported()) {
        addCommand(commands, downloadCommand);
      }
      addCommand(commands, linkCommand);
    }
    addCommand(commands, quotaCommand);
    addCommand(commands, refreshCommand);
    addCommand(commands, backCommand);
  }

  public final boolean handleCommand(Command command) {
    final FileItem item = getFocusedItem() instanceof FileItem ? (FileItem) getFocusedItem() : null;
    if (command == openCommand && item != null) {
      onItemActivated(item);
    } else if (command == downloadCommand && item != null) {
      download(idOf(item), item.getStringProperty((byte) 1), item.getIntProperty((byte) 0));
    } else if (command == refreshCommand) {
      refresh();
    } else if (command == linkCommand && item != null || command == quotaCommand) {
      final boolean link = command == linkCommand;
      new Thread() {
        public void run() {
          FileReply reply = link ? request("ln", args(idOf(item), null, null, null)) : request("quota", null);
          if (reply == null || link) {
            showMessage(reply == null ? FileReply.replyMessages[4] : reply.getMessage());
          } else {
            showMessage(Strings.lookup("Used") + ": " + DataIO.formatSize(((Integer) reply.values.elementAt(0)).intValue())
                + " / " + DataIO.formatSize(((Integer) reply.values.elementAt(1)).intValue()) + "KB\n"
                + Strings.lookup("Files") + ": " + reply.values.elementAt(2) + " / " + reply.values.elementAt(3));
          }
        }
      }.start();
    } else {
      return false;
    }
    return true;
  }

  public final Image loadIcon(String fileName) {
    return FileItem.iconFor(fileName);
  }

  /**
   * Shows a server file in a form of its own: a picture scaled to the screen, the text of a text
   * file, else its name and size; a sound clip is played. At most 400000 bytes are fetched.
   */
  public final void open(final String ref, final String name, final int size) {
    final BaseForm view = new BaseForm(name, loadIcon(name), false);
    view.show();
    view.showProgress(Strings.lookup("Loading") + "...");
    new Thread() {
      public void run() {
        FileReply reply = request("getPartial -c", args(ref, "0", String.valueOf(Math.min(size, 400000)), String.valueOf(view.getContentWidth())));
        view.hideProgress();
        if (reply == null || reply.statusCode != 0) {
          view.showMessage(reply == null ? FileReply.replyMessages[4] : reply.getMessage());
          return;
        }
        byte[] data = (byte[]) reply.values.elementAt(0);
        int type = fileType(name);
        Image image = type == 2 ? ImageLoader.createImage(data) : UiAssets.emptyImage;
        if (image != UiAssets.emptyImage) {
          view.addItem(new ImageItem(view, image));
        } else if (type == 1) {
          view.addLine(StringUtil.fromBytes(data));
        }
        view.addLine(name + " (" + DataIO.formatSize(size) + "KB)");
        String clipType = audioType(name);
        if (clipType != null && MediaSupport.isSupported()) {
          AudioRecorder.getInstance().play(new ByteArrayInputStream(data), clipType, MORANGE.settings.getLoops());
        }
      }
    }.start();
  }

  /** The content type of a sound clip by its name, or null. */
  private static String audioType(String name) {
    String[] suffixes = { ".wav", ".mp3", ".mid", ".au" };
    String[] types = { "audio/x-wav", "audio/mpeg", "audio/midi", "audio/basic" };
    for (int i = 0; i < suffixes.length; i++) {
      if (name.toLowerCase().endsWith(suffixes[i])) {
        return types[i];
      }
    }
    return null;
  }

  /** 1 for a text file, 2 for a picture, else 0 (FileItem.getFileType). */
  private static int fileType(String name) {
    FileItem probe = new FileItem();
    probe.setName(name);
    return probe.getFileType();
  }

  /** Saves a server file on the phone: the picker's save mode reads it through readChunk. */
  public final void download(String ref, String name, int size) {
    FileSystemApi picker = FileSystemSupport.getInstance();
    if (picker != null) {
      saveRef = ref;
      picker.setSource(this, name, size);
    }
  }

  /** The next part of the file being saved; null when the server gave none. */
  public final byte[] readChunk(int offset, int length) {
    FileReply reply = request("getPartial", args(saveRef, String.valueOf(offset), String.valueOf(length), null));
    return reply == null || reply.statusCode != 0 ? null : (byte[]) reply.values.elementAt(0);
  }

  /** The picker is only used to save here, so nothing is chosen. */
  public final void onFileChosen(String name, byte[] data) {
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("FilesComponent");
  }

  public static void staticSuperCleaningRoutine() {
    instance = null;
    requestCount = 0;
  }
}
