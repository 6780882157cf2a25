/*
 * Builds outgoing file commands and parses the matching replies. writeTo sends the command string,
 * then each entry of ids, each as a byte block. The parsing constructor reads the echoed command
 * first and uses it to choose how to fill the inherited values vector: FileItem records for
 * listings, a data blob for partial or compressed gets, or four integers for quota. For get-type
 * and ln replies it also sets statusCode, and getMessage turns that code into text from the static
 * replyMessages table.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

/**
 * File command message: carries the command name, a status code, a list of
 * argument strings, and an optional raw data block. A static table of
 * human-readable status strings maps the numeric status byte to UI text.
 */
public final class FileReply
    extends ListRequest {

  /**
   * Indexed directly by statusCode through DataIO.getEntry, so the array order has to match the
   * status byte values read from replies.
   */
  public static String[] replyMessages;

  static {
    // The same steps are repeated in staticClinitSuperClone, so any change to the table has to be
    // made in both places.
    MultiME.classLoaded("FileReply");
    replyMessages = new String[] {
        Strings.lookup("Done"), /* 0*/
        Strings.lookup("Invalid file."), /* 1*/
        Strings.lookup("Not found."), /* 2*/
        Strings.lookup("Denied."), /* 3*/
        Strings.lookup("Failed."), //                     4
        Strings.lookup("Quota exceeded.") //              5
    };
  }

  /**
   * Only the get-type and ln branches of parseReply assign this. Every other reply leaves it at 0,
   * so getMessage gives entry 0 for them.
   */
  public byte statusCode;
  public String command;
  private byte[] extraData;

  /**
   * The parsing constructor sets this to 0 or 1 before parsing. The root-listing branch reads it
   * to decide whether to overwrite each entry's base with the current username.
   */
  public byte mode;

  /** Creates a message for the given mode, command and arguments. */
  public FileReply(byte mode, String command, Vector ids) {
    this.mode = mode;
    this.command = command;
    // ids may be null. writeTo then sends the command alone.
    this.ids = ids;
  }

  /** Parses a reply from the stream; command 6 sets mode 1, any other mode 0. */
  public FileReply(int cmd, InputStream is) throws IOException {
    // Must be assigned before parseReply runs, because the root-listing branch reads mode while it
    // builds each item.
    this.mode = (byte) (cmd == 6 ? 1 : 0);
    parseReply(is);
  }

  /**
   * Maps the stored status byte to a localized string from replyMessages.
   */
  public final String getMessage() {
    return DataIO.getEntry(replyMessages, statusCode);
  }

  /** Parses the reply payload; the layout depends on the command echoed in
   *  the reply. */
  private ListRequest parseReply(InputStream is) throws IOException {
    // The echoed command is always the first byte block and decides the payload layout. Commands
    // not matched below leave values empty.
    command = StringUtil.fromBytes(DataIO.readBytes(is));

    values = new Vector();

    if (StringUtil.equalsIgnoreCase(command, "ls -root", false)){
      // The sub-stream bounds the listing, so the loop stops when its available count reaches 0
      // rather than at the end of the outer stream.
      InputStream directoriesReader = DataIO.readSubStream(is);
      // Each record holds three strings followed by an optional label.
      while (directoriesReader.available() > 0) {
        String directoryName = StringUtil.fromBytes(DataIO.readBytes(directoriesReader)), 
                directoryBase = StringUtil.fromBytes(DataIO.readBytes(directoriesReader)), 
                directoryInfo = StringUtil.fromBytes(DataIO.readBytes(directoriesReader));

        FileItem item = new FileItem();

        byte[] limitBytes = null;
        String limitString;
        // A null block means the label is absent. The localized fallback text is used instead, and
        // boolean property 0 marks the item.
        if ((limitBytes = DataIO.readBytes(directoriesReader)) == null) {
          limitString = Strings.lookup("MoSpace");
          item.setBooleanProperty( (byte) 0, true);
        }
        else
        {
          limitString = StringUtil.fromBytes(limitBytes);
        }

        // The order of these fixes matters. Trace: base "u1", username "u1", info "". The info
        // fallback copies "u1" before base is turned into ".", so info keeps the name while base
        // becomes ".".
        if (mode == 2)
            directoryBase = MORANGE.instance.username;
        if (StringUtil.isEmpty(directoryInfo))
            directoryInfo = directoryBase;
        if (StringUtil.equalsIgnoreCase(directoryBase, MORANGE.instance.username, false))
            directoryBase = ".";
        if (StringUtil.isEmpty(directoryName))
            directoryName = limitString;

        item.setStringProperty( (byte) 0, directoryName);
        item.setStringProperty( (byte) 1, limitString);
        item.setByteProperty( (byte) 0, (byte)1);
        item.setStringProperty( (byte) 3, directoryBase);
        item.setStringProperty( (byte) 4, directoryInfo);
        values.addElement(item);
      }
    }
    else
    if (StringUtil.equalsIgnoreCase(command, "ls", false)) {
      // Each FileItem reads its own record from the bounded sub-stream until nothing is left.
      InputStream itemsReader = DataIO.readSubStream(is);
      while (itemsReader.available() > 0) {
        FileItem item = new FileItem();
        item.loadFromStream(itemsReader);
        values.addElement(item);
      }
    }
    else if (StringUtil.equalsIgnoreCase(command, "getPartial", false) || StringUtil.equalsIgnoreCase(command, "getPartial -c", false) || StringUtil.equalsIgnoreCase(command, "get -c", false)) {
      // read returns -1 at end of stream, and that becomes (byte)-1. Because it is non-zero, it is
      // treated like any failure code.
      statusCode = (byte) is.read();
      if (statusCode != 0)
        return this;
      // The blob is added only on status 0, so a failed get leaves values empty.
      values.addElement(DataIO.readBlob(is));
    }
    else if (StringUtil.equalsIgnoreCase(command, "ln", false))
      statusCode = (byte) is.read();
    else if (StringUtil.equalsIgnoreCase(command, "quota", false)){
      // The four integers are stored boxed, in the order they are read. Callers index values 0 to
      // 3 by position.
      values.addElement(new Integer(DataIO.readInt(is)));
      values.addElement(new Integer(DataIO.readInt(is)));
      values.addElement(new Integer(DataIO.readInt(is)));
      values.addElement(new Integer(DataIO.readInt(is)));
    }

    // The parsing constructor ignores this return value.
    return this;
  }

  /**
   * The layout mirrors the reply header: the command block first, then one block per id. Every
   * element of ids must be a String, or the cast throws.
   */
  public final void writeTo(OutputStream os) throws IOException {
    DataIO.writeBytes(os, StringUtil.toBytes(command));
    if (ids != null)
      for (int i = 0; i < ids.size(); i++)
        DataIO.writeBytes(os, StringUtil.toBytes( (String) ids.elementAt(i)));
    if (extraData != null) {
      // extraData is written raw, with no length prefix, after the last id block.
      os.write(extraData);
    }

  }

  /**
   * Rebuilds the status table with fresh lookups. It duplicates the static initializer.
   */
  public static void staticClinitSuperClone() {
     MultiME.classLoaded("FileReply");
     replyMessages = new String[] {
                     Strings.lookup("Done"), /* 0*/
                     Strings.lookup("Invalid file."), /* 1*/
                     Strings.lookup("Not found."), /* 2*/
                     Strings.lookup("Denied."), /* 3*/
                     Strings.lookup("Failed."), //                     4
                     Strings.lookup("Quota exceeded.") //              5
             };
  }


  /**
   * Holds nothing to release, so replyMessages stays set.
   */
  public static void staticSuperCleaningRoutine() {
  }


}
