/*
 * Browses the device file system through the FileConnection API in two modes. setSource saves data
 * pulled from a FileHandler into the chosen folder. pickFile lets the user pick a file matching
 * the given extensions and returns its name and bytes to the handler. The current folder is the
 * list of segments in pathParts, each ending in "/", restored from and saved to the FC_LAST_PATH
 * setting. Listing runs on DirectoryOpenThread, preview on FilePreviewThread, and saving runs this
 * object's run on a new thread. The preview page shares useFileItem with this form: its payload
 * holds the chosen PathEntry until Use file or Back clears it.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class FileBrowser extends BaseForm implements FileSystemApi, Runnable, Displayable2 {

  private Vector pathParts;
  public FileHandler dataSource;
  /**
   * A non-null savePath means save mode, and it is the name of the file to create; totalSize is
   * the expected byte count, used both for the percentage and for the success check.
   */
  public String savePath;
  public int totalSize;
  public String[] extensions;
  /**
   * Inserted at the top of every listing below the roots; activating it drops the last path
   * segment.
   */
  private ActionItem parentEntry = new ActionItem(this,
      "..", "", "", 1,
      UiAssets.loadImage(UiAssets.fileUpKey), null);
  private Command openCommand;
  private Command refreshCommand;
  private MenuCommand useFileItem;
  private Command backCommand;

  static {
    MultiME.classLoaded("FileBrowser");
  }

  public FileBrowser() {
    super(Strings.lookup("Local Files"), null, false);
    pathParts = new Vector();
    // The priorities are one less and one more than the inherited saveCommand's, so Open and
    // Refresh sit on either side of Save.
    openCommand = new Command(Strings.lookup("Open"), Command.SCREEN,
        saveCommand.getPriority() - 1);
    refreshCommand = new Command(Strings.lookup("Refresh"), Command.SCREEN,
        saveCommand.getPriority() + 1);
    // Its payload carries the PathEntry of the previewed file from showPreview to handleCommand.
    useFileItem = new MenuCommand(0, Strings
        .lookup("Use file"), 1, 0, null);
    backCommand = new Command(Strings.lookup("Back"), Command.SCREEN, 1000);
    // Restores the last folder: "E:/photos/" splits into "E:" and "photos", which are stored as
    // "E:/" and "photos/". Empty pieces between repeated slashes are skipped.
    String lastPath = Config.get("FC_LAST_PATH");
    Tokenizer tokens = new Tokenizer(lastPath, "/");
    while (tokens.hasMoreElements()) {
      pathParts.addElement(tokens.nextToken() + "/");
    }
  }

  private void openDirectoryAsync(String path) {
    new DirectoryOpenThread(this, path).start();
  }

  private void previewFileAsync(String path) {
    new FilePreviewThread(this, path).start();
  }

  /**
   * Save mode: with extensions null, matchesFilter rejects every file, so only folders are listed.
   */
  public final void setSource(FileHandler source, String savePath, int total) {
    this.savePath = savePath;
    totalSize = total;
    dataSource = source;
    extensions = null;
    super.show();
    openDirectoryAsync(null);
  }

  /**
   * The form is held inactive while it is shown and the listing thread is started.
   */
  public final void pickFile(FileHandler source, String[] filters) {
    extensions = filters;
    savePath = null;
    dataSource = source;
    setActive(false);
    super.show();
    openDirectoryAsync(null);
    setActive(true);
  }

  /**
   * Compares the lower-cased name against each filter exactly as given, so "Photo.JPG" matches
   * ".jpg" but not ".JPG". A null or empty filter array matches nothing.
   */
  private boolean matchesFilter(String name) {
    String[] filters = extensions;
    if (filters != null && filters.length != 0) {
      for (int index = 0; index < filters.length; index++) {
        if (name.toLowerCase().endsWith(filters[index])) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  public final boolean onItemActivated(BaseItem item) {
    if (item == parentEntry) {
      // parentEntry is listed only when pathParts is non-empty, so there is always a last segment
      // to drop here; passing null then reopens the shortened path.
      pathParts.removeElementAt(pathParts.size() - 1);
      openDirectoryAsync(null);
    } else if (((PathEntry) item.getData()).isDirectory()) {
      openDirectoryAsync(((PathEntry) item.getData()).name);
    } else {
      previewFileAsync(((PathEntry) item.getData()).name);
    }
    return true;
  }

  private String getCurrentPath() {
    StringBuffer buffer = new StringBuffer();
    for (int index = 0; index < pathParts.size(); index++) {
      buffer.append((String) pathParts.elementAt(index));
    }
    return buffer.toString();
  }

  /**
   * On failure, shows the permission message and logs the error, then returns null, so callers
   * must cope with a missing connection.
   */
  private FileConnection openConnection(String url, int mode) {
    try {
      return (FileConnection) Connector.open(url, mode);
    } catch (Exception e) {
      showNoPermission(this);
      MORANGE.instance.logger.log("OpenFile: " + e);
      return null;
    }
  }

  /**
   * Keeps folders and the files accepted by matchesFilter. Folders get the folder icon, and files
   * get an icon from the FilesInterface service, or a fixed icon when that service is absent. Each
   * item carries its PathEntry through setData, which onItemActivated and addCommands read back.
   */
  private void showEntries(String title, Enumeration entries) {
    FilesService filesService = (FilesService) ServiceLocator
        .lookup("FilesInterface");
    Vector items = new Vector();
    while (entries.hasMoreElements()) {
      PathEntry entry = new PathEntry((String) entries.nextElement(), null);
      if (entry.isDirectory() || matchesFilter(entry.name)) {
        Image image = entry.isDirectory() ? UiAssets.loadImage(UiAssets.folderKey)
            : (filesService == null ? UiAssets
                .loadImage(UiAssets.funKey) : filesService
                .loadIcon(entry.name));
        ActionItem item = (ActionItem) new ActionItem(this, entry.name, "", "",
            1, image, null).setData(entry);
        DataIO.addToList(items, item, -1);
      }
    }
    // The roots are listed with a null title, so they show "Local Files".
    setTitle(StringUtil.isEmpty(title) ? Strings.lookup("Local Files")
        : title);
    DataIO.copyElements(items, this.items);
    refreshView();
  }

  /**
   * The cleared payload is the signal that later steps of showPreview and handleCommand check to
   * tell a failed preview.
   */
  private void cleanupPreview(BaseForm form, Vector commands, CommandButton item) {
    commands.removeElement(useFileItem);
    form.removeItem(item);
    useFileItem.payload = null;
  }

  /**
   * Shows the page with a progress note first, then reads the file. A .jpg with a known positive
   * size is decoded and its bytes are kept from the decoder; any other file is read whole by
   * readFile. An OutOfMemoryError while decoding, a failed read or an empty file leaves the page
   * without Use file.
   */
  private void showPreview(String name) {
    // Try to open the file
    String fullPath = getCurrentPath() + name;
    FileConnection connection = openConnection("file:///" + fullPath,
        Connector.READ);
    // Create the preview screen
    Vector commands = new Vector();
    commands.addElement(useFileItem);
    commands.addElement(backCommand);
    DisplayPage form = new DisplayPage();
    form.setCommandHandler(this);
    form.setTitle(Strings.lookup("Preview"));
    form.menuCommands = commands;
    form.addItem(new CollapsibleBlock(form, "", -1, true,
        (byte) 1).setOpen(true));
    // Item count right after the opening block; the image and separator are inserted at this index
    // later, so they end up above the filename line.
    int size = form.items.size();
    // Created now so cleanupPreview can remove it, but it is added to the page only if the payload
    // survives.
    CommandButton item = new CommandButton(form, useFileItem, 1);
    form.show();
    form.showProgress(Strings.lookup("Loading") + "...");
    form.addLine(Strings.lookup("Filename") + ": " + name);
    // Load the data and the image
    long length = -1;
    try {
      length = connection.fileSize();
    } catch (Exception e) {
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Image image = null;
    PathEntry entry = new PathEntry(name, null);
    useFileItem.payload = entry;
    if (name.toLowerCase().endsWith(".jpg") && length > 0) {
      try {
        InputStream input = new ProgressInputStream(connection
            .openInputStream());
        try {
          System.gc();
          ImageDecoder decoder = new ImageDecoder();
          // The decode width is capped at four fifths of the screen: a 240-pixel screen gives
          // min(imageSizeLimit, 192). The bytes collected in bytes become entry.data, and length
          // becomes their count.
          image = decoder.decode(input, Math.min(MORANGE.instance.imageSizeLimit,
              4 * CanvasScreen.screenWidth / 5), false, bytes);
          input.close();
          entry.data = DataIO.toByteArray(bytes);
          if (entry.data != null) {
            length = entry.data.length;
          }
        } catch (Throwable e) {
          // Only an OutOfMemoryError drops Use file here; other errors are just logged, leaving
          // entry.data null, so the whole file is read below instead.
          if (e instanceof OutOfMemoryError) {
            System.gc();
            form.addLine("");
            form.addLine(Strings
                .lookup("Sorry. The file is too large."));
            cleanupPreview(form, commands, item);
          }
          MORANGE.instance.logger.log("OF1: " + e);
          input.close();
        }
      } catch (Exception e) {
        MORANGE.instance.logger.log("OF2: " + fullPath + " " + e);
      }
    }
    // Show information
    form.hideProgress();
    // length stays -1 when fileSize failed, and then no size line is shown.
    if (length >= 0) {
      form.addLine(Strings.lookup("Size") + ": " + length + " "
          + Strings.lookup("Bytes"));
    }
    // A preview that already failed (cleanupPreview dropped the attachment) gets no "Use file".
    if (useFileItem.payload != null) {
      form.addItem(item);
    }
    form.addItem(new CommandButton(form, backCommand, 10));
    // Runs when no decoder bytes exist and the preview has not already failed; a file of size zero
    // or unknown size cannot be offered.
    if (entry.data == null && useFileItem.payload != null) {
      if (length > 0) {
        entry.data = readFile(connection, (int) length);
        if (entry.data == null) {
          form.addLine(Strings
              .lookup("Could not read file."));
          cleanupPreview(form, commands, item);
        }
      } else {
        cleanupPreview(form, commands, item);
      }
    }
    // Show the image
    if (image != null) {
      // Both go in at the same index, so the image ends up above the separator.
      form.insertItem(new SeparatorItem(form, 0), size);
      form.insertItem(new ImageItem(form, DataIO.scaleToWidth(image,
          CanvasScreen.screenWidth - 12)), size);
    }
    form.addItem(new CollapsibleBlock(form, "", -1, true,
        (byte) 2));
    try {
      connection.close();
    } catch (Exception e) {
    }
  }

  /**
   * A null path reopens the current folder, as Refresh and ".." do. An empty path with no segments
   * lists the roots. Otherwise the folder currentPath plus path is listed, and path is appended as
   * a new segment and saved to FC_LAST_PATH.
   */
  private void openDirectory(String path) {
    setActive(false);
    String name = StringUtil.nullToEmpty(path);
    String currentPath = getCurrentPath();
    if (StringUtil.isEmpty(name) && pathParts.isEmpty()) {
      // Show roots
      try {
        showEntries(null, FileSystemRegistry.listRoots());
      } catch (Exception e) {
        showNoPermission(this);
        MORANGE.instance.logger.log("OpenDir: " + e);
      }
    } else {
      FileConnection connection = openConnection("file:///"
          + currentPath + name, Connector.READ);
      // A folder that no longer exists resets to the roots and clears the saved path; the
      // recursive call does its own activation and parent-entry handling, so this call returns at
      // once.
      if (connection != null && !connection.exists()) {
        // the folder is not available any more
        try {
          connection.close();
        } catch (Exception e) {
        }
        setActive(true);
        pathParts.removeAllElements();
        Config.put("FC_LAST_PATH", "");
        openDirectory(null);
        return;
      }
      if (connection != null && connection.isDirectory()) {
        try {
          showEntries(connection.getName(), connection.list());
          // Only a non-empty name adds a segment, so a refresh leaves the path unchanged; the
          // listing is shown before the segment is added.
          if (!StringUtil.isEmpty(name)) {
            pathParts.addElement(name);
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < pathParts.size(); index++) {
              buffer.append(pathParts.elementAt(index));
            }
            Config.put("FC_LAST_PATH", buffer.toString());
          }
        } catch (Exception e) {
          showNoPermission(this);
          MORANGE.instance.logger.log("OpenDir: " + e);
        }
      }
      if (connection != null) {
        try {
          connection.close();
        } catch (Exception e) {
        }
      }
    }
    // Keeps ".." at the top of every listing below the roots, and never at the roots.
    if (!pathParts.isEmpty()) {
      insertItem(parentEntry, 0);
    }
    setActive(true);
  }

  /**
   * Creates the file in the current folder. If creation throws an IOException, it retries once as
   * "name(n).ext" with n from DataIO.uniqueNumber, so "song.mp3" becomes "song(n).mp3". dot > 0
   * keeps a name like ".profile" whole. Returns null when both attempts fail or on any other
   * exception.
   */
  private FileConnection createUniqueFile(String name) {
    FileConnection result = null;
    try {
      String currentPath = getCurrentPath();
      // Separate the extension
      String ext = "";
      int dot = name.lastIndexOf('.');
      if (dot > 0) {
        ext = name.substring(dot, name.length());
        name = name.substring(0, dot);
      }
      // Try to create the file
      try {
        String filename = "file:///" + currentPath + name + ext;
        result = (FileConnection) Connector.open(filename,
            Connector.WRITE);
        // create throws IOException when the file already exists, which starts the retry; an
        // IOException from the first open also reaches the retry, with result still null.
        result.create();
      } catch (IOException e1) {
        // Retry with a unique filename; the first connection is closed before.
        try {
          if (result != null) {
            result.close();
          }
          String filename = "file:///" + currentPath + name + "("
              + DataIO.uniqueNumber() + ")" + ext;
          result = (FileConnection) Connector.open(filename,
              Connector.WRITE);
          result.create();
        } catch (IOException e2) {
          result = null;
        }
      }
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  /**
   * The file's bytes, or null when they cannot be read.
   */
  private static byte[] readFile(FileConnection connection, int length) {
    try {
      byte[] data = new byte[length];
      InputStream input = connection.openInputStream();
      DataIO.readFully(input, data);
      input.close();
      return data;
    } catch (Throwable e) {
      // Catching Throwable also turns an OutOfMemoryError from allocating length bytes into null.
      return null;
    }
  }

  /**
   * Takes the screen on which to show the message, so worker threads can report on whatever screen
   * was current.
   */
  private static void showNoPermission(CanvasScreen appState) {
    appState.showMessage(Strings
        .lookup("Sorry, Morange has no permission to access local storage."),
        1);
  }

  /**
   * Creates a uniquely named file from savePath and copies dataSource into it in chunks of a tenth
   * of available memory, capped at 400000 bytes. For example, 2,000,000 bytes free gives 200,000,
   * while 8,000,000 free gives 800,000, capped to 400,000. The copy stops on a null or empty
   * chunk, on a user cancel or on a write error. It counts as saved only when exactly totalSize
   * bytes were written.
   */
  public final void run() {
    // Captured once, so progress, cancel and messages all refer to the screen that was current
    // when saving began.
    CanvasScreen appState = CanvasScreen.instance.currentScreen;
    FileConnection connection = createUniqueFile(savePath);
    if (connection == null) {
      showNoPermission(appState);
      return;
    }
    appState.showProgress(Strings.lookup("Downloading") + "\n"
        + savePath);
    int written = 0;
    OutputStream stream = null;
    try {
      stream = connection.openOutputStream();
    } catch (Exception e) {
    }
    if (stream == null) {
      try {
        connection.close();
      } catch (Exception e) {
      }
      showNoPermission(appState);
    } else {
      System.gc();
      int chunk = (int) (MORANGE.instance.availableMemory / 10);
      // A chunk of 0, meaning fewer than 10 bytes free, would make the loop useless, so the file
      // is closed and the user is told memory is short.
      if (chunk == 0) {
        try {
          stream.close();
        } catch (Exception e) {
        }
        try {
          connection.close();
        } catch (Exception e) {
        }
        appState.showMessage(Strings.lookup("Memory not enough."),
            1);
      } else {
        byte[] data;
        if (chunk > 400000) {
          chunk = 400000;
        }
        // Each read passes the running byte offset and the chunk size to the source.
        while ((data = dataSource.readChunk(written, chunk)) != null
            && !appState.cancelled && data.length != 0) {
          try {
            stream.write(data, 0, data.length);
          } catch (Exception e) {
            break;
          }
          written += data.length;
          if (appState.dialog != null) {
            appState.dialog.setText(Strings.lookup("Downloading") + "\n"
                + savePath + " " + written * 100L / totalSize + "%");
          }
        }
        // Show the result
        String message;
        if (written == totalSize) {
          appState.hideProgress();
          message = Strings.lookup("File saved at:")
              + "\n" + connection.getPath();
        } else {
          appState.hideProgress();
          message = Strings.lookup("Saving failed.");
        }
        try {
          if (stream != null) {
            stream.close();
          }
        } catch (Exception e) {
        }
        try {
          if (connection != null) {
            connection.close();
          }
        } catch (Exception e) {
        }
        // Closes this browser, and then shows the result on whichever screen becomes current.
        close();
        CanvasScreen.instance.currentScreen.showMessage(message);
      }
    }
  }

  /**
   * Open is offered only while a folder is selected, Save only in save mode.
   */
  public final void addCommands(Vector commands) {
    BaseItem item = getFocusedItem();
    if (item != null && item.getData() instanceof PathEntry
        && ((PathEntry) item.getData()).isDirectory()) {
      addCommand(commands, openCommand);
    }
    if (savePath != null) {
      addCommand(commands, saveCommand);
    }
    // Refresh and Close are offered in every state.
    addCommand(commands, refreshCommand);
    addCommand(commands, closeCommand);
  }

  public final boolean handleCommand(Command command) {
    if (command == saveCommand) {
      // Saving does blocking I/O, so it runs run on its own thread.
      new Thread(this).start();
    } else if (command == refreshCommand) {
      openDirectoryAsync(null);
    } else if (command == openCommand) {
      onItemActivated(super.getFocusedItem());
    } else if (command == useFileItem) {
      // Closes the preview page that is current and then this browser, and reads the payload
      // before clearing it so the handler still gets the name and bytes.
      CanvasScreen.instance.currentScreen.close();
      close();
      PathEntry entry = (PathEntry) useFileItem.payload;
      useFileItem.payload = null;
      dataSource.onFileChosen(entry.name, entry.data);
    } else if (command == backCommand) {
      useFileItem.payload = null;
      CanvasScreen.instance.currentScreen.close();
    } else {
      // Returning false leaves unknown commands to the caller.
      return false;
    }
    return true;
  }

  public final boolean shouldShowBack() {
    return true;
  }

  /**
   * Entry point for DirectoryOpenThread to reach the private openDirectory.
   */
  public static void openDirectoryOf(FileBrowser browser, String path) {
    browser.openDirectory(path);
  }

  /**
   * Entry point for FilePreviewThread to reach the private showPreview.
   */
  public static void showPreviewOf(FileBrowser browser, String path) {
    browser.showPreview(path);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("FileBrowser");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
