// Stand-in for JSR-135's javax.microedition.media.control.VideoControl (no served jar has it): the members the
// app's camera calls. The capture player's implementation is in javax.microedition.media.CapturePlayer.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
