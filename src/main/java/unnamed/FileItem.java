/*
 * A row in the file browser, read from a stream record. loadFromStream sets the path (string 0), a
 * flag byte whose low bit marks a folder, two ints, the name (string 1) and string 2. An empty
 * string 2 marks a root row. Such a row shows its title and info and a blank-space icon. setName
 * picks the icon for file rows from the name's extension. compareRank sorts ".." first, then
 * hidden items, then by path kind, with folders before files and names last.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class FileItem extends ConfigNode
{
  static { MultiME.classLoaded("FileItem"); }
  public final byte getFlagA() { return 5; }
  public final byte getFlagC() { return 6; }
  public final byte getFlagD() { return 1; }
  public final byte getFlagE() { return 1; }

  /**
   * Placeholder until setName chooses an icon from the name.
   */
  private Image icon = UiAssets.placeholder16;
  public FileItem()
  {
    super(FilesComponent.getScreen());
    // Each row takes two text lines.
    lineCount = 2;
  }
  public final int getFileType()
  {
    // Returns 1 for text-like extensions, 2 for image ones and 0 otherwise. The match ignores case
    // because matchesExtension lowercases the name.
    if (matchesExtension(getStringProperty((byte)1), ".txt|.doc|.ini|.log|.cpp|.h|.java|.html|.php|.asp|.jsp|.dsw|.dsp|"))
      return 1;
    if (matchesExtension(getStringProperty((byte)1), ".jpg|.jpeg|.bmp|.tif|.gif|.png"))
      return 2;
    return 0;
  }
  public final boolean isFolder()
  {
    return (getByteProperty((byte)0) & 1) != 0;
  }
  public final void loadFromStream(InputStream is)
  {
    try {
      // The field order must match the stream record exactly; each string is a length-prefixed
      // byte block read by DataIO.readBytes.
      this.setStringProperty((byte)0, StringUtil.fromBytes(DataIO.readBytes(is)));
      this.setByteProperty((byte)0, (byte)is.read());
      this.setIntProperty((byte)1, DataIO.readInt(is));
      this.setIntProperty((byte)0, DataIO.readInt(is));
      this.setName(StringUtil.fromBytes(DataIO.readBytes(is)));
      this.setStringProperty((byte)2, StringUtil.fromBytes(DataIO.readBytes(is)));

    } catch (Exception x)
    {
      // If a read fails partway, the failure is logged and the properties already set keep their
      // values.
      MORANGE.instance.logger.log("File.fromBytes: " + x);
    }

  }
  /**
   * Each "|"-separated extension is tested as a suffix of the lowercased name; an empty name never
   * matches.
   */
  private static boolean matchesExtension(String file, String extensions)
  {
    if (StringUtil.isEmpty(file))
      return false;
    Tokenizer t = new Tokenizer(extensions, "|");
    while (t.hasMoreElements())
      if (file.toLowerCase().endsWith(t.nextToken()))
        return true;
    return false;
  }
  public static Image iconFor(String fileName)
  {
    String name = fileName.toLowerCase();
    // .doc is tested before the general text list, which also contains .doc, so .doc files get
    // their own icon and not the text one.
    if (name.endsWith(".doc"))
      return FileIcons.load(FileIcons.docIcon);
    if (name.endsWith(".xls"))
      return FileIcons.load(FileIcons.xlsIcon);
    if (matchesExtension(name, ".txt|.doc|.ini|.log|.cpp|.h|.java|.html|.php|.asp|.jsp|.dsw|.dsp|"))
      return FileIcons.load(FileIcons.txtIcon);
    if (matchesExtension(name, ".jpg|.jpeg|.bmp|.tif|.gif|.png"))
      return FileIcons.load(FileIcons.imgIcon);
    return UiAssets.loadImage(UiAssets.funKey);
  }
  public final void setName(String name)
  {
    this.setStringProperty((byte)1, name);
    icon = FileItem.iconFor(name);
  }
  public final String getTitle()
  {
    if (this.isFolder())
      return Strings.lookup("Folder");
    return Strings.lookup("File");
  }
  public final byte getPathKind()
  {
    String path = getStringProperty((byte)0);
    // Kind 2 if the path is empty or has "/" or ":" after its first character, otherwise 1. For
    // example, "a/b" gives 2, but "/b" gives 1 because indexOf returns 0 there.
    if (StringUtil.isEmpty(path) || path.indexOf('/') > 0 || path.indexOf(':') > 0)
      return 2;
    return 1;
  }
  public final boolean isFile()
  {
    return !isFolder();
  }
  public final int compareRank(Rankable o)
  {
    // A ".." name on this side returns -1 before o is even examined.
    if (getStringProperty((byte)1).equals(".."))
      return -1;
    FileItem f2 = (FileItem)o;
    if (f2.getStringProperty((byte)1).equals(".."))
      return 1;
    boolean hidden1 = isHidden(), hidden2 = f2.isHidden();
    if (hidden1 != hidden2)
      return hidden1 ? -1 : 1;
    byte pathKind1 = getPathKind(), pathKind2 = f2.getPathKind();
    if (pathKind1 != pathKind2)
      return pathKind1 - pathKind2;
    byte info1 = getByteProperty((byte)0);
    byte info2 = f2.getByteProperty((byte)0);
    // Folders come first: a folder (bit 1) against a file (bit 0) gives -(1 - 0) = -1.
    if ((info1 & 1) != (info2 & 1))
    {
      int fi1 = (info1 & 1), fi2 = (info2 & 1);
      return -(fi1 - fi2);
    }
    return StringUtil.compare(getStringProperty((byte)1), f2.getStringProperty((byte)1));
  }
  public final boolean isHidden()
  {
    return StringUtil.startsWith(getStringProperty((byte)3), ".");
  }
  public final Image getIcon()
  {
    // The root-row test comes before the ".." and folder checks, so it takes precedence over both.
    if (StringUtil.isEmpty(getStringProperty((byte)2)))
      return FileIcons.load(FileIcons.spaceIcon);
    if (getStringProperty((byte)1).equals(".."))
      return UiAssets.loadImage(UiAssets.fileUpKey);
    if (isFolder())
      return UiAssets.loadImage(UiAssets.folderKey);
    return icon;
  }
  public final String getDisplayText(int id)
  {
    // A root (row type 2) shows its title and info, an entry its name and size.
    if (getRowType() == 2)
      return getStringProperty(id == 0 ? (byte)0 : (byte)4);
    return id == 0 ? getStringProperty((byte)1) : getSizeLabel();
  }
  public final String getSizeLabel()
  {
    if (isFolder())
      return "";
    // The size label is int property 0 formatted by DataIO.formatSize, followed by "KB".
    return DataIO.formatSize(getIntProperty((byte)0)) + "KB";
  }
  public final byte getRowType()
  {
    return (byte)(StringUtil.isEmpty(getStringProperty((byte)2)) ? 2 : 1);
  }


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("FileItem");
}

public static void staticSuperCleaningRoutine()
{

}



}
