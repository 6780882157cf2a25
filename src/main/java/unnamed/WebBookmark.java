package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Bookmark record; setHeader(byte[]) and getHeader() use one field order: url, title, icon
 * bytes, timestamp, flag, description.
 */
public class WebBookmark extends ConfigNode implements BufferSink {
 public String url;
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
 public String title;

 /**
  * Only index is set; url, title and description stay null.
  */
 public WebBookmark(int index) {
  super(BookmarksScreen.getInstance());
  this.index = index;
 }

 public WebBookmark(String url, String title, byte[] icon,
                       Image img, long timestamp, boolean flagged) {
  this(url, title, icon, img, timestamp, flagged, null);
 }

 public WebBookmark(String url, String title, byte[] icon, Image image, long timestamp, boolean flagged, String desc) {
  super(BookmarksScreen.getInstance());
  this.url = url;
  this.timestamp = timestamp;
  this.iconBytes = icon;
  this.icon = image;
  // Title and description are never null after this constructor.
  this.title = StringUtil.nullToEmpty(title);
  this.flagged = flagged;
  this.description = StringUtil.nullToEmpty(desc);
 }

 public final void copyFrom(WebBookmark record) {
  this.url = record.url;
  this.title = StringUtil.nullToEmpty(record.title);
  this.iconBytes = record.iconBytes;
  this.timestamp = record.timestamp;
  this.flagged = record.flagged;
  this.icon = record.icon;
  // Unlike title, description is copied as is, so it can become null here.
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
    this.url = dis.readUTF();
   }
   if (dis.available() > 0) {
    this.title = dis.readUTF();
   }
   if (dis.available() > 0) {
    this.iconBytes = DataIO.readBytes(dis);
    if (this.iconBytes != null && this.iconBytes.length > 0) {
     this.icon = ImageLoader.createImageSafe(this.iconBytes, 0, this.iconBytes.length);
    }
    // An icon that decodes to the shared empty image is replaced by the bookmark icon.
    if (this.icon == UiAssets.emptyImage) {
     this.icon = WebIcons.loadImage(WebIcons.bookmarkIcon);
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
   dos.writeUTF(this.url);
   dos.writeUTF(this.title);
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
   return WebIcons.loadImage(WebIcons.bookmarkIcon);
  }
  return this.icon;
 }

 public final String getTitle() {
  return this.title;
 }

 public final String getSubtitle() {
  return "";
 }

 /**
  * The row shows the title, or the URL while the title is empty.
  */
 public String getDisplayText(int line) {
  return line == 0 ? (StringUtil.isEmpty(this.title) ? this.url : this.title) : getSubtitle();
 }

 public final byte getKind() {
  return 1;
 }

 public final boolean isSameNode(ConfigNode other) {
  // Equality is by URL only; two bookmarks with the same URL but different titles count as
  // the same.
  return other instanceof WebBookmark && StringUtil.equalsText(this.url, ((WebBookmark) other).url);
 }

 static {
  MultiME.classLoaded("WebBookmark");
 }

 public static String getStoreName() {
  return "WebBookmarks";
 }

 public static void staticClinitSuperClone() {
  MultiME.classLoaded("WebBookmark");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
