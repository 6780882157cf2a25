/*
 * Email list request that decodes responses by their kind and encodes outgoing requests from its
 * ids vector. readFrom reads a kind byte and fills a fresh values vector with the objects that
 * kind carries. writeTo writes the kind byte, then the arguments that kind takes from ids in a
 * fixed position order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

public final class EmailPacket
        extends ListRequest
{
    static
    {
        MultiME.classLoaded("EmailPacket");
    }



    public final ListRequest readFrom(InputStream in)
    throws IOException
    {
        // Each call replaces kind and values, so earlier results are discarded.
        kind=(byte)in.read();
        values=new Vector();
        switch(kind)
        {
        case 6:
        case 8:
            // Accounts are read back to back until available() reports nothing left, which relies
            // on the stream reporting its remaining bytes.
            while(in.available()>0)
            {
                values.addElement(new EmailAccount(in));
            }
            return this;
        case 101:
            // Kind 101 carries one message read from its own sub-stream.
            values.addElement(new EmailMessage(DataIO.readSubStream(in)));
            return this;
        case 1:
        case 2:
            // Kinds 1 and 2 carry a single byte, stored as a Byte.
            values.addElement(new Byte((byte)in.read()));
            return this;
        case 3:
            // Kind 3 reads two strings and then a body, all from one sub-stream.
            InputStream substream=DataIO.readSubStream(in);
            values.addElement(StringUtil.fromBytes(DataIO.readBytes(substream)));
            values.addElement(StringUtil.fromBytes(DataIO.readBytes(substream)));
            values.addElement(new EmailBody(substream));
            return this;
        case 104:
            // Kind 104 carries one int, stored as an Integer.
            values.addElement(new Integer(DataIO.readInt(in)));
            return this;
        }
        // An unrecognised kind returns this with values left empty.
        return this;
    }



    /**
     * Writes from ids, not values, and its kind numbers differ from those readFrom accepts.
     */
    public final void writeTo(OutputStream out) throws IOException
    {
        out.write(kind);
        switch(kind)
        {
        // ids[0] must be an EmailMessage, or the cast fails.
        case 1:
            ((EmailMessage)ids.elementAt(0)).writeTo(out);
            break;
        case 2:
            // Kind 2 takes ids[0] as a String and ids[1] as an EmailMessage.
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  (String)ids.elementAt(0)));
            ((EmailMessage)ids.elementAt(1)).writeTo(out);
            break;
        case 3:
            // Kind 3 takes two Strings then two Integers, written in that order.
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  (String)ids.elementAt(0)));
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  (String)ids.elementAt(1)));
            DataIO.writeInt(out,
                            ((Integer)ids.elementAt(2)).intValue());
            DataIO.writeInt(out,
                            ((Integer)ids.elementAt(3)).intValue());
            break;
        case 4:
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  (String)ids.elementAt(0)));
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  (String)ids.elementAt(1)));
            break;
        case 6:
            ((EmailAccount)ids.elementAt(0)).writeToStream(out,EmailAccount.markerBytes);
            break;
        case 7:
            ((EmailAccount)ids.elementAt(0)).writeToStream(out,null);
            break;
        case 8:
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  (String)ids.elementAt(0)));
            break;
        case 11:
            // Kind 11 takes two Integers from ids[0] and ids[1]; any kind not listed writes only
            // the kind byte.
            DataIO.writeInt(out,
                            ((Integer)ids.elementAt(0)).intValue());
            DataIO.writeInt(out,
                            ((Integer)ids.elementAt(1)).intValue());
            break;
        }
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("EmailPacket");
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}
