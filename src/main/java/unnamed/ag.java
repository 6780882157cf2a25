package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Bookmark record; setHeader(byte[]) and getHeader() use one field order: title, address, icon
 * bytes, timestamp, flag, description.
 */
public class ag extends ConfigNode implements BufferSink {
 public String title;
 public long timestamp;
 /**
  * -1 means no override; getDataId() then falls back to index.
  */
 private int overrideIndex = -1;
 public byte[] iconBytes;
 public int index = -1;
 public boolean flagged;
 public Image icon;
 public String description;
 public String address;

 /**
  * Only index is set; title, address and description stay null.
  */
 public ag(int index) {
  super(BookmarksScreen.getInstance());
  this.index = index;
 }

 public ag(String title, String address, byte[] icon,
                       Image img, long timestamp, boolean flagged) {
  this(title, address, icon, img, timestamp, flagged, null);
 }

 public ag(String title, String address, byte[] icon, Image image, long timestamp, boolean flagged, String desc) {
  super(BookmarksScreen.getInstance());
  this.title = title;
  this.timestamp = timestamp;
  this.iconBytes = icon;
  this.icon = image;
  // Address and description are never null after this constructor.
  this.address = StringUtil.nullToEmpty(address);
  this.flagged = flagged;
  this.description = StringUtil.nullToEmpty(desc);
 }

 public final void copyFrom(ag record) {
  this.title = record.title;
  this.address = StringUtil.nullToEmpty(record.address);
  this.iconBytes = record.iconBytes;
  this.timestamp = record.timestamp;
  this.flagged = record.flagged;
  this.icon = record.icon;
  // Unlike address, description is copied as is, so it can become null here.
  this.description = record.description;
 }

 public final void clearIconBytes() {
  this.iconBytes = null;
 }

 /**
  * Stores index; getHeaderId() returns the same value.
  */
 public final void setHeaderId(int i) {
  this.index = i;
 }

 public final int getHeaderId() {
  return this.index;
 }

 public final void setDataId(int i) {
  this.overrideIndex = i;
 }

 public final int getDataId() {
  return this.overrideIndex == -1 ? this.index : this.overrideIndex;
 }

 /**
  * Each field is read only while bytes remain, so a shorter record leaves the later fields
  * unchanged.
  */
 public void setHeader(final byte[] headerData) {
  if (headerData == null) {
   return;
  }
  final ByteArrayInputStream bis = new ByteArrayInputStream(headerData);
  final DataInputStream dis = new DataInputStream(bis);
  try {
   if (dis.available() > 0) {
    this.title = dis.readUTF();
   }
   if (dis.available() > 0) {
    this.address = dis.readUTF();
   }
   if (dis.available() > 0) {
    this.iconBytes = DataIO.readBytes(dis);
    if (this.iconBytes != null && this.iconBytes.length > 0) {
     this.icon = ImageLoader.createImageSafe(this.iconBytes, 0, this.iconBytes.length);
    }
    // An icon that decodes to the shared empty image is replaced by the bookmark icon.
    if (this.icon == UiAssets.emptyImage) {
     this.icon = Icons2.loadImage(Icons2.BOOKMARK);
    }
   }
   if (dis.available() > 0) {
    this.timestamp = dis.readLong();
   }
   if (dis.available() > 0) {
    this.flagged = dis.readBoolean();
   }
   if (dis.available() > 0) {
    this.description = dis.readUTF();
   }
  } catch (Exception e) {
   MORANGE.instance.logger.log("WebBookmark.setHeaderBytes: " + e);
  }
 }

 /**
  * Field order must match setHeader(byte[]); reordering here breaks stored bookmarks.
  */
 public final byte[] getHeader() {
  final ByteArrayOutputStream bos = new ByteArrayOutputStream();
  final DataOutputStream dos = new DataOutputStream(bos);
  try {
   // writeUTF throws on a null string or on more than 65535 encoded bytes; the bytes written
   // before that are returned.
   dos.writeUTF(this.title);
   dos.writeUTF(this.address);
   DataIO.writeBytes(dos, this.iconBytes);
   // iconBytes is cleared here, so a second call serialises the record without its icon bytes.
   this.clearIconBytes();
   dos.writeLong(this.timestamp);
   dos.writeBoolean(this.flagged);
   dos.writeUTF(this.description);
   dos.flush();
   dos.close();
  } catch (Exception e) {
   MORANGE.instance.logger.log("WebBookmark.getHeaderBytes: " + e);
  }
  return bos.toByteArray();
 }

 public final void setBuffer(byte[] array) {
 }

 public final byte[] getBuffer() {
  return BufferSink.ONE_BYTE;
 }

 public final int getRank() {
  // Milliseconds to seconds: 90500 gives 90. Results beyond int range wrap in the cast.
  return (int) (this.timestamp / 1000L);
 }

 public final Image getIcon() {
  if (this.icon == null) {
   return Icons2.loadImage(Icons2.BOOKMARK);
  }
  return this.icon;
 }

 public final String getAddress() {
  return this.address;
 }

 public final String getSubtitle() {
  return "";
 }

 /**
  * The row shows the title, or the URL while the title is empty.
  */
 public String getDisplayText(int line) {
  return line == 0 ? (StringUtil.isEmpty(this.address) ? this.title : this.address) : getSubtitle();
 }

 public final byte getKind() {
  return 1;
 }

 public final boolean isSameNode(ConfigNode other) {
  // Equality is by title only; two bookmarks with the same title but different addresses count as
  // the same.
  return other instanceof ag && StringUtil.equalsText(this.title, ((ag) other).title);
 }

 static {
  MultiME.classLoaded("ag");
 }

 public static String getStoreName() {
  return "WebBookmarks";
 }

 public static void staticClinitSuperClone() {
  MultiME.classLoaded("ag");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
