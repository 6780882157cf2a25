/*
 * Form holding a single DateField that passes the picked time in milliseconds to a LongListener.
 * show sets the field's date, and activate records the current displayable and switches to this
 * form. OK restores the previous screen first and then calls the listener. Back restores the
 * screen without calling the listener, and Today resets the field to now. The OK and Back commands
 * are static, so every instance shares them.
 */
package unnamed;

import Main.MORANGE;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import multime.MultiME;

public final class DatePickerScreen
        extends Form
        implements CommandListener,
        Displayable2
{
    private DateField dateField;
    /**
     * Per-instance command, unlike okCommand and backCommand, which the static block creates.
     */
    private Command todayCommand=
        new Command(Strings.lookup("Today"),Command.SCREEN,2);
    public static Command okCommand;
    public static Command backCommand;
    private LongListener listener;
    /**
     * The displayable shown before this form; null makes returnToPrevious show the home page
     * instead.
     */
    public Object returnScreen;

    static
    {
        MultiME.classLoaded("DatePickerScreen");
        okCommand=new Command(Strings.lookup("OK"),Command.OK,1);
        backCommand=new Command(Strings.lookup("Back"),Command.BACK,1000);
    }



    public DatePickerScreen(String label,int dateType)
    {
        super(label);
        addCommand(todayCommand);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        dateField=new DateField(null,dateType);
    }



    public final void show(long time,LongListener l)
    {
        // A second show replaces the field rather than appending it again.
        deleteAll();
        append(dateField);
        listener=l;
        // A time of 0 means no date was given, so the field starts at the current date.
        if(time==0)
        {
            dateField.setDate(new Date());
        }
        else
        {
            dateField.setDate(new Date(time));
        }
        activate();
    }



    public final void commandAction(Command command,Displayable displayable)
    {
        // MultiME gets the command first; if it reports it handled, this form does nothing.
        if(MultiME.previewCommandAction(this,command,displayable))
        {
            return;
        }
        if(command==okCommand)
        {
            // If the previous screen is a BaseForm, it is held inactive while the display switches
            // back and the listener runs, then reactivated.
            BaseForm form=
                DataIO.asBaseForm(returnScreen);
            if(form!=null)
            {
                form.setActive(false);
            }
            returnToPrevious();
            // The listener gets the picked time once and is then cleared, so each show must supply
            // its own.
            listener.onLong(dateField.getDate().getTime());
            listener=null;
            if(form!=null)
            {
                form.setActive(true);
            }
            return;
        }
        if(command==backCommand)
        {
            returnToPrevious();
        }
        else
        {
            if(command==todayCommand)
            {
                dateField.setDate(new Date());
            }
        }
    }



    private void activate()
    {
        Displayable currentDisplayable=MORANGE.instance.display.getCurrent();
        // Showing while already current keeps the recorded returnScreen instead of recording this
        // form as its own predecessor.
        if(currentDisplayable==this)
        {
            return;
        }
        returnScreen=currentDisplayable;
        MORANGE.instance.display.setCurrent(this);
    }



    private void returnToPrevious()
    {
        if(returnScreen==null)
        {
            HomePage.getInstance().show();
        }
        else
        {
            // A returnScreen that is not a Displayable leaves the display unchanged, but it is
            // still cleared below.
            if(returnScreen instanceof Displayable)
            {
                MORANGE.instance.display.setCurrent((Displayable)returnScreen);
            }
        }
        returnScreen=null;
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("DatePickerScreen");
        // Recreates the shared commands the same way the static block does.
        okCommand=new Command(Strings.lookup("OK"),Command.OK,1);
        backCommand=new Command(Strings.lookup("Back"),Command.BACK,1000);
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}
