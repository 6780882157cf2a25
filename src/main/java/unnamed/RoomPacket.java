/*
 * Reads and writes one packet type of a ListRequest. readFrom takes a kind byte from the stream,
 * then a sub-stream from DataIO.readSubStream, and turns its contents into values. writeTo writes
 * the kind, a zero byte and fields taken from ids. Kinds 1 and 11 are written; kinds 1, 9 and 11
 * are read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

public final class RoomPacket extends ListRequest {
    public final ListRequest readFrom(InputStream in)
            throws IOException {
        // Only the kind byte comes from the outer stream; the rest of the packet is parsed from
        // the sub-stream.
        this.kind = (byte) in.read();
        final InputStream buffer = DataIO.readSubStream(in);
        this.values = new Vector();
        switch (this.kind) {
        // values gets an Integer, a Byte and a byte array, in that order.
        case 1:
            this.values.addElement(new Integer(DataIO.readInt(buffer)));
            // the second number is read and skipped
            DataIO.readInt(buffer);
            this.values.addElement(new Byte((byte) buffer.read()));
            this.values.addElement(DataIO.readBytes(buffer));
            break;
        // Kind 9 yields a single ChatRoom; any other kind leaves values empty.
        case 9:
            final ChatRoom cm = new ChatRoom(buffer);
            this.values.addElement(cm);
            break;
        // Kind 11 yields the room's members (ChatRoomPeer), each with its actions.
        case 11:
            // Peers are read until the sub-stream is used up, so an empty body gives an empty
            // list.
            while (buffer.available() > 0) {
                final ChatRoomPeer peer = new ChatRoomPeer(buffer);
                peer.readItems(buffer);
                this.values.addElement(peer);
            }
            break;
        }
        return this;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(this.kind);
        out.write(0);

        switch (this.kind) {
        case 1:
            DataIO.writeInt(out, 0);
            DataIO.writeInt(out, ((Integer) this.ids.elementAt(0)).intValue());
            out.write(((Byte) this.ids.elementAt(1)).byteValue());
            byte[] data = (byte[]) this.ids.elementAt(2);
            DataIO.writeBytes(out, data);
            break;
        // Kind 11 asks for the members of the room whose id ids holds.
        case 11:
            DataIO.writeInt(out, ((Integer) this.ids.elementAt(0)).intValue());
            break;
        }
    }

	static {
		MultiME.classLoaded("RoomPacket");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("RoomPacket");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
