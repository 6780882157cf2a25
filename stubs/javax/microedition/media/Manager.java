// Stand-in for the phone's media Manager, ahead of MicroEmulator's javax.microedition.media.Manager on the class
// path. Camera and microphone are a device MicroEmulator lacks (its createPlayer(String) always returns null):
// "capture://video" and "capture://audio" give the stand-in CapturePlayer; any other locator throws MediaException,
// as MIDP says for a locator without a player. An "audio/amr" stream gives the stand-in CapturePlayer too (the
// phone's AMR decoder; MicroEmulator has none). Everything else is MicroEmulator's Manager as it is: the stream
// players (wav, au, mp3, midi) are MicroEmulator's own player classes of this package, built the way its Manager
// builds them, and playTone is its PCTone.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        String device = locator == null ? null : locator.split("\\?")[0];
        if ("capture://video".equals(device) || "capture://audio".equals(device)) {
            Player player = new CapturePlayer("capture://video".equals(device));
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        throw new MediaException("no player for " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/amr")) {
            Player player = new CapturePlayer(stream);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
