package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.OutputStream;

import multime.MultiME;

/**
 * The body of an email: the text held here (text) and the length of the whole body (int 0), which
 * is more than text.length() when the server cut the body. Written as bytes text, int length.
 */
public final class EmailBody
        extends SettingsHolder
{
    public String text = "";

    static
    {
        MultiME.classLoaded("EmailBody");
    }



    public EmailBody(String text)
    {
        this.text = StringUtil.nullToEmpty(text);
        setInt((byte)0, this.text.length());
    }



    public EmailBody(InputStream in)
    {
        try
        {
            text = StringUtil.nullToEmpty(StringUtil.fromBytes(DataIO.readBytes(in)));
            setInt((byte)0, DataIO.readInt(in));
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailBody.fromBytes: "+ex);
        }
    }



    public final void writeTo(OutputStream out)
    {
        try
        {
            DataIO.writeBytes(out,StringUtil.toBytes(text));
            DataIO.writeInt(out,getInt((byte)0));
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailBody.toBytes: "+ex);
        }
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("EmailBody");
    }



    public static void staticSuperCleaningRoutine()
    {
    }
}
