/*
 * Holds one stored chat: a title, a timestamp, a list of text lines and the ids under which its
 * header and body are kept. Header bytes are a UTF title followed by a long timestamp. Body bytes
 * are an int count followed by that many UTF strings. Each converter logs failures through the app
 * logger instead of throwing, so bad input leaves whatever was parsed before the error. The
 * remaining methods give list display values: the title in column 0, an empty icon and the
 * timestamp formatted as a date.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Stored chat record. The header (title, timestamp) goes through setHeader()/getHeader() and the
 * body (lines) through setBuffer()/getBuffer(), each serialized separately.
 */
public final class ChatRecord extends ConfigNode implements BufferSink {
   /**
    * Header id, which is also the body id until setDataId() stores a separate one.
    */
   public int index;
   public String title;
   public long timestamp;
   public Vector lines;
   /**
    * -1 means no separate body id, so getDataId() falls back to index.
    */
   private int overrideIndex;

   static {
      MultiME.classLoaded("ChatRecord");
   }

   public ChatRecord(int index) {
      super(ChatHistory.getContext());
      this.index = -1;
      this.overrideIndex = -1;
      this.lines = new Vector();
      this.index = index;
   }

   private void addLine(String line) {
      this.lines.addElement(line);
   }

   public final void clearLines() {
      this.lines.removeAllElements();
   }

   /**
    * setHeaderId and getHeaderId both act on index.
    */
   public final void setHeaderId(int index) {
      this.index = index;
   }

   public final int getHeaderId() {
      return this.index;
   }

   public final void setDataId(int overrideIndex) {
      this.overrideIndex = overrideIndex;
   }

   public final int getDataId() {
      // With index 4 and no override the result is 4; after setDataId(9) it is 9, and
      // setDataId(-1) returns it to 4.
      return this.overrideIndex == -1 ? this.index : this.overrideIndex;
   }

   public final void setHeader(byte[] data) {
      if (data != null) {
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));

         try {
            // Each field is read only while bytes remain, so an empty array changes nothing, and a
            // header holding just a title keeps the old timestamp.
            if (input.available() > 0) {
               this.title = input.readUTF();
            }

            if (input.available() > 0) {
               this.timestamp = input.readLong();
            }
         } catch (Exception e) {
            MORANGE.instance.logger.log(new StringBuffer("ChatRecord.setHeaderBytes: ").append(e).toString());
         }

      }
   }

   public final byte[] getHeader() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);

      try {
         // If title is null, writeUTF throws before anything is written; the exception is logged
         // and an empty array is returned.
         output.writeUTF(this.title);
         output.writeLong(this.timestamp);
         output.flush();
         output.close();
      } catch (Exception e) {
         MORANGE.instance.logger.log(new StringBuffer("ChatRecord.getHeaderBytes: ").append(e).toString());
      }

      return bytes.toByteArray();
   }

   public final void setBuffer(byte[] data) {
      if (data != null) {
         // Old lines are dropped before parsing, so the bytes replace the body rather than append;
         // if parsing fails midway, the lines read so far remain.
         this.clearLines();
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));

         try {
            if (input.available() > 0) {
               // The count prefix drives the loop; a zero or negative count produces no lines.
               for(int remaining = input.readInt(); remaining > 0; --remaining) {
                  this.addLine(input.readUTF());
               }
            }
         } catch (Exception e) {
            MORANGE.instance.logger.log(new StringBuffer("ChatRecord.setDataBytes: ").append(e).toString());
         }

      }
   }

   public final byte[] getBuffer() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);

      try {
         // The count goes first so setBuffer() knows how many strings follow; two lines give an
         // int 2 and then two UTF strings.
         output.writeInt(this.lines.size());

         for(int i = 0; i < this.lines.size(); ++i) {
            output.writeUTF((String)this.lines.elementAt(i));
         }

         output.flush();
         output.close();
      } catch (Exception e) {
         MORANGE.instance.logger.log(new StringBuffer("ChatRecord.getDataBytes: ").append(e).toString());
      }

      return bytes.toByteArray();
   }

   public final int getRank() {
      return 0;
   }

   public final Image getIcon() {
      return UiAssets.emptyImage;
   }

   public final String getText(int column) {
      if (column == 0) {
         return this.title;
      } else {
         return "";
      }
   }

   public final String getTimeText() {
      return DateTimeUtil.formatDate(this.timestamp);
   }

   public final byte getRecordType() {
      return 1;
   }

   /**
    * Two records are the same node when their titles match through StringUtil.equalsIgnoreCase;
    * index, timestamp and lines are not compared.
    */
   public final boolean isSameNode(ConfigNode node) {
      if (!(node instanceof ChatRecord)) {
         return false;
      } else {
         return StringUtil.equalsIgnoreCase(((ChatRecord)node).title, this.title, true);
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ChatRecord");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
