/*
 * Email contact holding an address and an optional display name in two string settings.
 * toDisplayString formats them as "Name<address>". readFields and writeTo read and write the two
 * values as consecutive DataIO byte blocks, address first. writeEmpty writes two zero bytes in
 * place of a full record.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.OutputStream;

import multime.MultiME;

public final class EmailContact
        extends SettingsHolder
{
    static
    {
        MultiME.classLoaded("EmailContact");
    }



    public final byte getFlagA()
    {
        // A constant 2, regardless of the stored values.
        return 2;
    }



    public EmailContact() {}



    public EmailContact(String email,String displayName)
    {
        // The address goes into slot 0 and the display name into slot 1.
        setString(FLAG_EMAIL,email);
        setString(FLAG_PERSONAL,displayName);
    }



    public EmailContact(InputStream in)
    {
        readFields(in);
    }



    public final String toDisplayString()
    {
        StringBuffer str=new StringBuffer();
        if(!StringUtil.isEmpty(getString(FLAG_PERSONAL)))
        {
            str.append(getString(FLAG_PERSONAL));
        }
        str.append("<").append(getString(FLAG_EMAIL)).append(">");
        return str.toString();
    }



    /**
     * Only the address matters; a contact with a name but no address still counts as empty.
     */
    public final boolean isEmpty()
    {
        return StringUtil.isEmpty(getString(FLAG_EMAIL));
    }


    private static final byte FLAG_EMAIL=0;
    private static final byte FLAG_PERSONAL=1;



    private void readFields(InputStream in)
    {
        try
        {
            // If the second read fails, the address stays set and the failure is logged.
            setString(FLAG_EMAIL,StringUtil.fromBytes(DataIO.readBytes(in)));
            setString(FLAG_PERSONAL,StringUtil.fromBytes(DataIO.readBytes(in)));
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailContact.fromBytes: "+ex);
        }
    }



    public static void writeEmpty(OutputStream out)
    {
        try
        {
            // Two single zero bytes take the place of the two blocks that writeTo would write.
            out.write(0);
            out.write(0);
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailContact.emptyToBytes: "+ex);
        }
    }



    public final void writeTo(OutputStream out)
    {
        try
        {
            // Address before name, the same order readFields reads.
            DataIO.writeBytes(out,StringUtil.toBytes(getString(FLAG_EMAIL)));
            DataIO.writeBytes(out,StringUtil.toBytes(getString(FLAG_PERSONAL)));
        }
        catch(Exception ex)
        {
            MORANGE.instance.logger.log("EmailContact.toBytes: "+ex);
        }
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("EmailContact");
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}
