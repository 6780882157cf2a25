// Stand-in for JSR-135's javax.microedition.media.control.RecordControl (no served jar has it): recording into a
// stream, as the app's audio recorder needs it. The capture player's implementation is in
// javax.microedition.media.CapturePlayer.
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    String getContentType();

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
