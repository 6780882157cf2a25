// Stand-in for the shell (multime): wraps the MIDlet's Display and hands each call on to it.
package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Passes each call straight to the MIDlet's Display and returns its result unchanged.
 */
public class FakeDisplay {
    private final Display display;

    private FakeDisplay(Display display) {
        this.display = display;
    }

    public static FakeDisplay getDisplay(MIDlet midlet) {
        return new FakeDisplay(Display.getDisplay(midlet));
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }

    public void setCurrent(Displayable next) {
        display.setCurrent(next);
    }

    public void callSerially(Runnable r) {
        display.callSerially(r);
    }

    public int numAlphaLevels() {
        return display.numAlphaLevels();
    }

    public boolean vibrate(int duration) {
        return display.vibrate(duration);
    }

    public boolean flashBacklight(int duration) {
        return display.flashBacklight(duration);
    }
}
