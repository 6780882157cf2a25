package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * An email message, a row of the mail list. String 0 is its id on the server, 1 the subject, 3
 * the mailbox it came to; long 0 the date; byte 0 the status (STATUS_NEW .. STATUS_FAILED: the
 * first two are received mail, the others mail sent from this phone).
 * Written as bytes id, bytes mailbox, bytes subject, int date high, int date low, byte status,
 * the sender (EmailContact), To, Cc and Bcc (a count byte, then EmailContacts), the attachments
 * (a count byte, then EmailAttachments) and, on the wire only, the body (EmailBody). The list keeps
 * the header (the data record id, then all but the body) and the body as its data record.
 */
public final class EmailMessage
        extends ConfigNode
        implements BufferSink
{
    public static final byte STATUS_NEW=0;
    public static final byte STATUS_READ=1;
    public static final byte STATUS_SENDING=2;
    public static final byte STATUS_SENT=3;
    public static final byte STATUS_FAILED=4;
    public static String[] statusTexts;

    public Vector to=new Vector();
    public Vector cc=new Vector();
    public Vector bcc=new Vector();
    public EmailContact from=new EmailContact();
    public Vector attachments=new Vector();
    public EmailBody body=new EmailBody("");
    private int headerId=-1;
    private int dataId=-1;

    static
    {
        MultiME.classLoaded("EmailMessage");
        statusTexts=new String[]
        {
            Strings.lookup("New"),Strings.lookup("Read"),Strings.lookup("Sending"),
            Strings.lookup("Sent"),Strings.lookup("Sending failed")
        };
    }



    /** A new message, written on this phone. */
    public EmailMessage()
    {
        super(EmailComponent.getInstance());
        lineCount=2;
    }



    /** A stored message, by its header record id (the body is read when it is opened). */
    public EmailMessage(int id)
    {
        this();
        headerId=id;
    }



    public EmailMessage(InputStream in)
    {
        this();
        readFrom(in,true);
    }



    private void readFrom(InputStream in,boolean withBody)
    {
        try
        {
            setStringProperty((byte)0,StringUtil.fromBytes(DataIO.readBytes(in)));
            setStringProperty((byte)3,StringUtil.fromBytes(DataIO.readBytes(in)));
            setStringProperty((byte)1,StringUtil.fromBytes(DataIO.readBytes(in)));
            long high=DataIO.readInt(in);
            setLongProperty((byte)0,(high<<32)|(DataIO.readInt(in)&0xFFFFFFFFL));
            setByteProperty((byte)0,(byte)in.read());
            from=new EmailContact(in);
            to=readContacts(in);
            cc=readContacts(in);
            bcc=readContacts(in);
            attachments=new Vector();
            for(int n=in.read(); n>0; n--)
            {
                attachments.addElement(new EmailAttachment(in));
            }
            if(withBody)
            {
                body=new EmailBody(in);
            }
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("Email.fromBytes: "+ex);
        }
    }



    private static Vector readContacts(InputStream in) throws Exception
    {
        Vector v=new Vector();
        for(int n=in.read(); n>0; n--)
        {
            v.addElement(new EmailContact(in));
        }
        return v;
    }



    private static void writeContacts(OutputStream out,Vector v) throws Exception
    {
        out.write(v.size());
        for(int i=0; i<v.size(); i++)
        {
            ((EmailContact)v.elementAt(i)).writeTo(out);
        }
    }



    private void writeHeader(OutputStream out) throws Exception
    {
        DataIO.writeBytes(out,StringUtil.toBytes(getStringProperty((byte)0)));
        DataIO.writeBytes(out,StringUtil.toBytes(getStringProperty((byte)3)));
        DataIO.writeBytes(out,StringUtil.toBytes(getStringProperty((byte)1)));
        long date=getLongProperty((byte)0);
        DataIO.writeInt(out,(int)(date>>>32));
        DataIO.writeInt(out,(int)date);
        out.write(getByteProperty((byte)0));
        from.writeTo(out);
        writeContacts(out,to);
        writeContacts(out,cc);
        writeContacts(out,bcc);
        out.write(attachments.size());
        for(int i=0; i<attachments.size(); i++)
        {
            ((EmailAttachment)attachments.elementAt(i)).writeTo(out);
        }
    }



    public final void writeTo(OutputStream out)
    {
        try
        {
            writeHeader(out);
            body.writeTo(out);
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("Email.toBytes: "+ex);
        }
    }



    /** Received mail can be replied to; mail sent from here, once sent or failed, resent. */
    public final boolean canReply()
    {
        return getByteProperty((byte)0)<STATUS_SENDING;
    }



    public final boolean canResend()
    {
        return getByteProperty((byte)0)>STATUS_SENDING;
    }



    public final String getStatus()
    {
        return DataIO.getEntry(statusTexts,getByteProperty((byte)0));
    }



    public final Image getIcon()
    {
        return UiAssets.loadImage(UiAssets.messageKey);
    }



    /** Line 0 shows the sender of received mail (the first addressee of sent mail), line 1 the subject. */
    public final String getDisplayText(int pos)
    {
        if(pos==0)
        {
            EmailContact c=canReply()||to.isEmpty()?from:(EmailContact)to.elementAt(0);
            String who=c.getString((byte)1);
            return StringUtil.isEmpty(who)?c.getString((byte)0):who;
        }
        if(pos==1)
        {
            return getStringProperty((byte)1);
        }
        return "";
    }



    /** The newest message comes first. */
    public final int compareRank(Rankable o)
    {
        if(!(o instanceof EmailMessage))
        {
            return 1;
        }
        long d=((EmailMessage)o).getLongProperty((byte)0)-getLongProperty((byte)0);
        return d>0?1:d<0?-1:0;
    }



    /** The same message of the server: the same id in the same mailbox. */
    public final boolean isSameNode(ConfigNode obj)
    {
        if(obj==this)
        {
            return true;
        }
        if(!(obj instanceof EmailMessage)||StringUtil.isEmpty(getStringProperty((byte)0)))
        {
            return false;
        }
        return StringUtil.equalsText(getStringProperty((byte)0),obj.getStringProperty((byte)0))&&
               StringUtil.equalsText(getStringProperty((byte)3),obj.getStringProperty((byte)3));
    }



    public final void setHeaderId(int id)
    {
        headerId=id;
    }



    public final int getHeaderId()
    {
        return headerId;
    }



    public final void setDataId(int id)
    {
        dataId=id;
    }



    public final int getDataId()
    {
        return dataId;
    }



    public final byte[] getHeader()
    {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        try
        {
            DataIO.writeInt(out,dataId);
            writeHeader(out);
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("Email.getHeaderBytes: "+ex);
        }
        return out.toByteArray();
    }



    public final void setHeader(byte[] header)
    {
        if(header==null)
        {
            return;
        }
        InputStream in=new ByteArrayInputStream(header);
        try
        {
            dataId=DataIO.readInt(in);
            readFrom(in,false);
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("Email.setHeaderBytes: "+ex);
        }
    }



    public final byte[] getBuffer()
    {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        body.writeTo(out);
        return out.toByteArray();
    }



    public final void setBuffer(byte[] data)
    {
        if(data!=null)
        {
            body=new EmailBody(new ByteArrayInputStream(data));
        }
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("EmailMessage");
        statusTexts=new String[]
        {
            Strings.lookup("New"),Strings.lookup("Read"),Strings.lookup("Sending"),
            Strings.lookup("Sent"),Strings.lookup("Sending failed")
        };
    }



    public static void staticSuperCleaningRoutine()
    {
    }
}
