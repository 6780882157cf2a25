/*
 * Reads and writes chat packets in which a leading kind byte decides which fields follow.
 * readFrom() replaces values with decoded fields and returns the same object. writeTo() writes the
 * kind byte and then fields taken from ids, so a packet built for sending fills ids and not
 * values.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

public final class ChatPacket extends ListRequest {
   static {
      MultiME.classLoaded("ChatPacket");
   }

   public final ListRequest readFrom(InputStream stream) throws IOException {
      // At end of stream read() returns -1, which casts to kind -1 and falls to the default case,
      // leaving values empty.
      this.kind = (byte)stream.read();
      // A fresh vector on each call means a reused object never keeps fields from an earlier
      // packet.
      this.values = new Vector();
      switch (this.kind) {
         case 1:
            this.values.addElement(new ChatEntry(stream));
            this.values.addElement(new ChatEntry(stream));
            this.values.addElement(StringUtil.fromBytes(DataIO.readBytes(stream)));
            break;
         case 2:
         case 3:
         case 6:
         case 7:
            // Entries are read until available() reports zero, so these kinds take every remaining
            // byte of the stream as entries.
            while(stream.available() > 0) {
               this.values.addElement(new ChatEntry(stream));
            }
            break;
         case 4:
            this.values.addElement(new ChatEntry(stream));
            this.values.addElement(new Byte((byte)stream.read()));
            break;
         case 10:
            // Kind 10 wraps its entry in a DataValue, the same wrapper writeTo() casts ids
            // elements to.
            this.values.addElement(new DataValue(new ChatEntry(stream)));
            this.values.addElement(new Byte((byte)stream.read()));
            break;
         case 12:
         case 13:
            // Kinds 12 and 13 carry nothing that is kept on read: the available bytes are skipped
            // and values stays empty.
            stream.skip(stream.available());
            break;
         default:
            break;
      }

      return this;
   }

   /**
    * Writing reads from ids, not values, and its kind set differs from readFrom(): 5 and 11 are
    * written only. Kind 6 writes just the kind byte.
    */
   public final void writeTo(OutputStream stream) throws IOException {
      stream.write(this.kind);
      switch (this.kind) {
         case 1:
            ((ChatEntry)this.ids.elementAt(0)).writeTo(stream, null);
            ((ChatEntry)this.ids.elementAt(1)).writeTo(stream, null);
            // The third ids element must be a String; it goes out through DataIO.writeBytes, the
            // counterpart of the readBytes call for kind 1 in readFrom().
            DataIO.writeBytes(stream, StringUtil.toBytes((String)this.ids.elementAt(2)));
            return;
         case 2:
         case 3:
         case 4:
         case 5:
         case 11:
            ((DataValue)this.ids.elementAt(0)).item.writeTo(stream, null);
            return;
         case 6:
            return;
         case 12:
         case 13:
            ((DataValue)this.ids.elementAt(0)).item.writeTo(stream, null);
            DataIO.writeBytes(stream, StringUtil.toBytes((String)this.ids.elementAt(1)));
            break;
         default:
            break;
      }

   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ChatPacket");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
