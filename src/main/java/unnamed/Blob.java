package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.OutputStream;

import multime.MultiME;

/**
 * The body of an email: the text held here (text) and the length of the whole body (int 0), which
 * is more than text.length() when the server cut the body. Written as bytes text, int length.
 */
public final class Blob
        extends SettingsHolder
{
    public String text = "";

    static
    {
        MultiME.classLoaded("Blob");
    }



    public Blob(String text)
    {
        this.text = StringUtil.nullToEmpty(text);
        setInt((byte)0, this.text.length());
    }



    public Blob(InputStream in)
    {
        try
        {
            text = StringUtil.nullToEmpty(StringUtil.fromBytes(DataIO.readBytes(in)));
            setInt((byte)0, DataIO.readInt(in));
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("Blob.fromBytes: "+ex);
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
            MORANGE.instance.logger.log("Blob.toBytes: "+ex);
        }
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Blob");
    }



    public static void staticSuperCleaningRoutine()
    {
    }
}
