/*
 * Email-account configuration node that keeps a name string, a byte slot, three more string slots
 * and a status byte as properties, and serialises them in a tagged format. The format is the name
 * as a DataIO byte block, then a count byte, then that many fields, each a tag from 1 to 5
 * followed by its value. readFromStream and readField parse this format, while writeToStream and
 * writeField produce it. getHeader writes all five tags and setHeader reads them back. The static
 * block fills statusTexts, which getDisplayText indexes by the status byte.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class EmailAccount
        extends ConfigNode
        implements BufferSink
{
    /**
     * Five messages indexed by the status byte through DataIO.getEntry; index 0 is the OK text.
     */
    public static String[] statusTexts;
    /**
     * String slot of the account name, which is always written before the count byte.
     */
    private static final byte FLAG_NAME=0;

    static
    {
        MultiME.classLoaded("EmailAccount");
        String protocolLabels[]=
        {
            Strings.lookup("POP3"),
            Strings.lookup("IMAP"),
            Strings.lookup("Secure (SSL) POP3"),
            Strings.lookup("Secure (SSL) IMAP")
        }
        ;
        statusTexts=new String[]
        {
            Strings.lookup("Status OK"),
            Strings.lookup("Email server not reachable.")+" "+
            "("+Strings.lookup("POP3/IMAP not enabled?")+")",
            Strings.lookup("Wrong username and/or password")+" "+
            "("+Strings.lookup("POP3/IMAP not enabled?")+")",
            Strings.lookup("Waiting for verification"),
            Strings.lookup("Server cannot detect settings for this Email address. "+
                           "Please fill in more information.")
        }
        ;
        // Field tags written by getHeader(), covering all five fields.
        markerBytes=new byte[] {1,2,3,4,5};
    }


    public final byte getFlagA()
    {
        return 4;
    }



    public final byte getFlagD()
    {
        return 2;
    }


    /**
     * -1 means not set, and getDataId then falls back to headerId.
     */
    private int dataId=-1;



    /**
     * Only headerId is set; every property stays empty until set or read.
     */
    public EmailAccount(int idx)
    {
        super(EmailAccountsScreen.getInstance());
        headerId=idx;
    }



    /**
     * Reads one account from the stream's current position; a failure is logged, and the fields
     * read so far are kept.
     */
    public EmailAccount(InputStream in)
    {
        super(EmailAccountsScreen.getInstance());
        readFromStream(in);
    }



    private void readField(InputStream in) throws Exception
    {
        // A value of -1 at end of stream, or any tag outside 1 to 5, matches no case; only the tag
        // byte is consumed.
        byte type=(byte)in.read();
        switch(type)
        {
        case 1:
            setByteProperty((byte)0,(byte)in.read());
            break;
        case 2:
            // Tags 2 to 4 map to string slots 1 to 3, and tags 1 and 5 to byte slot 0 and
            // FLAG_STATUS.
            setStringProperty((byte)1,
                              StringUtil.fromBytes(DataIO.readBytes(in)));
            break;
        case 3:
            setStringProperty((byte)2,
                              StringUtil.fromBytes(DataIO.readBytes(in)));
            break;
        case 4:
            setStringProperty((byte)3,
                              StringUtil.fromBytes(DataIO.readBytes(in)));
            break;
        case 5:
            setByteProperty(FLAG_STATUS,(byte)in.read());
            break;
        }
    }



    private void writeField(OutputStream out,byte type) throws Exception
    {
        // The tag is written even for an unknown type, and in that case no value follows it.
        out.write(type);
        switch(type)
        {
        case 1:
            out.write(getByteProperty((byte)0));
            break;
        case 2:
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  getStringProperty((byte)1)));
            break;
        case 3:
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  getStringProperty((byte)2)));
            break;
        case 4:
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  getStringProperty((byte)3)));
            break;
        case 5:
            out.write(getByteProperty(FLAG_STATUS));
            break;
        }
    }



    private void readFromStream(InputStream in)
    {
        try
        {
            setStringProperty(FLAG_NAME,
                              StringUtil.fromBytes(DataIO.readBytes(in)));
            // Read back as a signed byte, so a missing count (-1) or any count above 127 runs the
            // loop zero times.
            byte fieldCount=(byte)in.read();
            for(byte i=0; i<fieldCount; ++i)
            {
                readField(in);
            }
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailAccount.fromBytes: "+ex);
        }
    }



    public final void writeToStream(OutputStream out,byte[] flags)
    {
        try
        {
            DataIO.writeBytes(out,
                              StringUtil.toBytes(
                                  getStringProperty(FLAG_NAME)));
            // A null flag list writes a count of 0, so a reader gets the name and no fields.
            if(flags==null)
            {
                out.write(0);
                return;
            }
            // write(int) keeps only the low 8 bits of the length, matching the single count byte
            // the reader expects.
            out.write(flags.length);
            for(int i=0; i<flags.length; ++i)
            {
                writeField(out,flags[i]);
            }
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailAccount.toBytes: "+ex);
        }
    }


    /**
     * Tags 1 to 5 in order, used by getHeader and by EmailPacket kind 6 to write every field.
     */
    public static byte[] markerBytes;


    private String getStatusText()
    {
        return DataIO.getEntry(
                   statusTexts,
                   getByteProperty(EmailAccount.FLAG_STATUS));
    }



    public final boolean isUsable()
    {
        // Unusable only when the app uses email login and this account's name equals the login
        // name, ignoring case; every other account is usable.
        if(MORANGE.instance.emailLogin&&
                StringUtil.equalsIgnoreCase(
                    getStringProperty(FLAG_NAME),
                    MORANGE.instance.getLoginName(),
                    true))
        {
            return false;
        }
        else
        {
            return true;
        }
    }


    private static final byte FLAG_STATUS=1;
    /**
     * -1 until a constructor or setHeaderId sets it.
     */
    public int headerId=-1;

    public final void setHeaderId(int b)
    {
        headerId=b;
    }



    public final int getHeaderId()
    {
        return headerId;
    }



    public final void setDataId(int p)
    {
        dataId=p;
    }



    /**
     * With dataId -1 and headerId 7 the result is 7; after setDataId(9) it is 9.
     */
    public final int getDataId()
    {
        return dataId==-1?headerId:dataId;
    }



    public final void setHeader(byte[] buffer)
    {
        // A null buffer leaves the account untouched.
        if(buffer==null)
        {
            return;
        }
        InputStream in=new ByteArrayInputStream(buffer);
        new DataInputStream(in);
        try
        {
            // Parses the same format that getHeader produces, overwriting properties from the
            // buffer.
            readFromStream(in);
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailAccount.setHeaderBytes: "+ex);
        }
    }



    public final byte[] getHeader()
    {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        DataOutputStream dataStream=new DataOutputStream(out);
        try
        {
            // Writes straight into the byte array with all five tags; toByteArray still works
            // after the close, because closing a ByteArrayOutputStream has no effect.
            writeToStream(out,markerBytes);
            dataStream.flush();
            dataStream.close();
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailAccount.getHeaderBytes: "+ex);
        }
        return out.toByteArray();
    }



    /**
     * The buffer content is ignored; this node keeps everything in its header.
     */
    public final void setBuffer(byte[] buffer) {}



    public final byte[] getBuffer()
    {
        // Always the shared BufferSink.ONE_BYTE array.
        return BufferSink.ONE_BYTE;
    }



    public final int getRank()
    {
        return 0;
    }



    public final Image getIcon()
    {
        return UiAssets.emptyImage;
    }



    /**
     * Position 0 is the account name, 1 is the status message, and any other position gives an
     * empty string.
     */
    public final String getDisplayText(int pos)
    {
        if(pos==0)
        {
            return getStringProperty(FLAG_NAME);
        }
        else if(pos==1)
        {
            return getStatusText();
        }
        return "";
    }



    public final byte getKind()
    {
        return 2;
    }



    public final int compareRank(Rankable o2)
    {
        // The cast fails with ClassCastException when the other item is not an EmailAccount;
        // accounts are ordered by name.
        EmailAccount ea2=(EmailAccount)o2;
        return StringUtil.compare(getStringProperty(FLAG_NAME),
                                    ea2.getStringProperty(FLAG_NAME));
    }



    public final boolean isSameNode(ConfigNode obj)
    {
        if(!(obj instanceof EmailAccount))
        {
            return false;
        }
        EmailAccount ea=(EmailAccount)obj;
        // Two accounts count as the same node when their names match ignoring case; ids play no
        // part.
        return StringUtil.equalsIgnoreCase(
                   ea.getStringProperty(EmailAccount.FLAG_NAME),
                   getStringProperty(FLAG_NAME),
                   true);
    }



    public static void staticClinitSuperClone()
    {
        // Rebuilds statusTexts and markerBytes exactly as the static block does.
        MultiME.classLoaded("EmailAccount");
        String protocolLabels[]=
        {
            Strings.lookup("POP3"),
            Strings.lookup("IMAP"),
            Strings.lookup("Secure (SSL) POP3"),
            Strings.lookup("Secure (SSL) IMAP")
        }
        ;
        statusTexts=new String[]
        {
            Strings.lookup("Status OK"),
            Strings.lookup("Email server not reachable.")+" "+"("+Strings.lookup("POP3/IMAP not enabled?")+")", Strings.lookup("Wrong username and/or password")+" "+"("+Strings.lookup("POP3/IMAP not enabled?")+")", Strings.lookup("Waiting for verification"), Strings.lookup("Server cannot detect settings for this Email address. "+"Please fill in more information.")};
        markerBytes=new byte[] {1,2,3,4,5};
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}
