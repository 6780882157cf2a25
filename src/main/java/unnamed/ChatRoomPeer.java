/*
 * Holds one chat room entry for PeerListScreen: an address string, an optional display name and an
 * online byte, either read from a stream or given directly. The entry sorts by name, draws a
 * coloured or grey contact icon by online state, and counts as the same node as another entry with
 * an equal address. readItems separately loads a menu of named URLs that ends in a shared Cancel
 * entry.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ChatRoomPeer extends ConfigNode
{
  private static final byte HAS_URL = 0x01;

  /**
   * PROP_ON is used only with the byte-property calls and PROP_DATA only with the string ones, so
   * both use index 0.
   */
  private static final byte PROP_ON = 0;
  private static final byte PROP_NAME = 1;
  private static final byte PROP_DATA = 0;
  /**
   * Shared empty Vector that items points to whenever there are no menu entries. It is never
   * filled, because readItems swaps in a new Vector before adding.
   */
  private static Vector emptyList;

  public Vector items = emptyList;

  private static MenuCommand cancelItem;

  static
  {
    MultiME.classLoaded("ChatRoomPeer");
    emptyList = new Vector();
    cancelItem = new MenuCommand(0,
        Strings.lookup("Cancel"),
        Command.SCREEN,
        1000,
        null);
  }

  public final byte getFlagA()
  {
    return 2;
  }

  public final byte getFlagD()
  {
    return HAS_URL;
  }

  public ChatRoomPeer(InputStream in)
  {
    this(in, PeerListScreen.getInstance());
  }

  private ChatRoomPeer(InputStream in, BaseForm owner)
  {
    super(owner);

    readFromStream(in);
  }

  public ChatRoomPeer(String data, String name)
  {
    super(PeerListScreen.getInstance());

    setStringProperty(PROP_DATA, data);
    setStringProperty(PROP_NAME, name);
    // A peer built from values starts online.
    setByteProperty(PROP_ON, (byte) 1);
  }

  private boolean isOnline()
  {
    return getByteProperty(PROP_ON) != 0;
  }

  public final String getName()
  {
    return StringUtil.isEmpty(getStringProperty(PROP_NAME)) ? buildLabel() : getStringProperty(PROP_NAME);
  }

  private String buildLabel()
  {
    return StringUtil.withDomain(
        StringUtil.withDomain(getStringProperty(PROP_DATA), MORANGE.instance.domain), 
        Strings.defaultDomain);
  }

  public final void readItems(InputStream in) throws IOException
  {
    if (this.items == emptyList)
    {
      this.items = new Vector();
    }
    else
    {
      this.items.removeAllElements();
    }

    // The count is a single byte, so it is at most 255. At end of stream read returns -1, which
    // skips the loop.
    int count = in.read();

    for (int i = 0; i < count; i++)
    {
      String name = StringUtil.fromBytes(DataIO.readBytes(in));
      String url = StringUtil.fromBytes(DataIO.readBlob(in));

      // Each entry's position is its priority, which keeps stream order.
      this.items.addElement(new MenuCommand(0, name, Command.SCREEN, i, url));
    }

    if (this.items.isEmpty())
    {
      this.items = emptyList;
    }
    else
    {
      // Cancel, at priority 1000, goes after the read entries, and only when there are some.
      this.items.addElement(cancelItem);
    }
  }

  private void readFromStream(InputStream in)
  {
    try
    {
      // The stream layout is address bytes, then name bytes, then one online byte. An exception is
      // logged, and any fields already set are kept.
      setStringProperty(PROP_DATA, StringUtil.fromBytes(DataIO.readBytes(in)));
      setStringProperty(PROP_NAME, StringUtil.fromBytes(DataIO.readBytes(in)));
      setByteProperty(PROP_ON, (byte) in.read());
    }
    catch (Exception e)
    {
      MORANGE.instance.logger.log(new StringBuffer().append("ChatRoomPeer.fromBytes: ").append(e).toString());
    }
  }

  public final int compareRank(Rankable o)
  {
    // Only another ChatRoomPeer can be compared; any other Rankable fails the cast.
    ChatRoomPeer other = (ChatRoomPeer) o;

    return StringUtil.compare(getName(), other.getName());
  }

  public final Image getIcon()
  {
    Image contactIcon = UiAssets.loadImage(UiAssets.contactKey);

    // Offline peers get the grey version of the same contact image.
    return this.isOnline() ? contactIcon : UiAssets.getGrayscaleImage(UiAssets.contactKey);
  }

  public final String getDisplayText(int index)
  {
    // Only column 0 has text.
    return index == 0 ? getName() : "";
  }

  public final byte getSortOrder()
  {
    return 1;
  }

  public final boolean isSameNode(ConfigNode other)
  {
    if(!(other instanceof ChatRoomPeer))
    {
      return false;
    }

    ChatRoomPeer otherRow = (ChatRoomPeer) other;

    // Two peers are the same when their addresses match under StringUtil.equalsIgnoreCase; names
    // and online state are ignored.
    return StringUtil.equalsIgnoreCase(otherRow.getStringProperty(PROP_DATA), getStringProperty(PROP_DATA), true);
  }

  public final boolean matchesFilter(SearchFilter filter)
  {
    return super.matchesFilter(filter, true);
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("ChatRoomPeer");
    emptyList = new Vector();
    cancelItem = new MenuCommand(0, Strings.lookup("Cancel"), Command.SCREEN, 1000, null);
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
