// Stand-in for the shell (multime) that loaded the app on the phone. It hosts one app, so the owner names the
// app passes are not needed; everything hands on to MIDP and System.
package multime;

import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

public final class MultiME {
    public static PrintStream out = System.out;

    private MultiME() {
    }

    public static void classLoaded(String name) {
    }

    public static void globalKeyPressed(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyPressed(keyCode);
    }

    public static void globalKeyReleased(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyReleased(keyCode);
    }

    public static void globalKeyRepeated(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyRepeated(keyCode);
    }

    /** The shell consumes no command: the app's own listener handles it. */
    public static boolean previewCommandAction(Object listener, Command command, Object displayable) {
        return false;
    }

    public static Image createImage(String path, String owner) throws java.io.IOException {
        return Image.createImage(path);
    }

    public static InputStream getResourceAsStream(Class cls, String name, String owner) {
        return cls.getResourceAsStream(name);
    }

    public static String[] listRecordStores(String owner) {
        String[] names = RecordStore.listRecordStores();
        return names == null ? new String[0] : names;
    }

    public static void deleteRecordStore(String name, String owner) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }
}
