package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.OutputStream;

import multime.MultiME;

/**
 * A file attached to an email: its id on the server (string 0), its name (string 1) and its size
 * in bytes (int 0). Written as bytes id, bytes name, int size.
 */
public final class EmailAttachment
        extends SettingsHolder
{
    static
    {
        MultiME.classLoaded("EmailAttachment");
    }



    public EmailAttachment(InputStream in)
    {
        try
        {
            setString((byte)0,StringUtil.fromBytes(DataIO.readBytes(in)));
            setString((byte)1,StringUtil.fromBytes(DataIO.readBytes(in)));
            setInt((byte)0,DataIO.readInt(in));
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailAttachment.fromBytes: "+ex);
        }
    }



    public final void writeTo(OutputStream out)
    {
        try
        {
            DataIO.writeBytes(out,StringUtil.toBytes(getString((byte)0)));
            DataIO.writeBytes(out,StringUtil.toBytes(getString((byte)1)));
            DataIO.writeInt(out,getInt((byte)0));
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailAttachment.toBytes: "+ex);
        }
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("EmailAttachment");
    }



    public static void staticSuperCleaningRoutine()
    {
    }
}
