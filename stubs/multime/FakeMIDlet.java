// Stand-in for the shell (multime) that loaded the app on the phone: the app's MIDlet base is MIDP's own MIDlet,
// so MicroEmulator launches unnamed.Browser directly.
package multime;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
