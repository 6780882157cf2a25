/*
 * Forwards every read, available and close to the wrapped stream, and adds to consumed only the
 * bytes the reads actually returned. The inherited single-array read goes through the counted
 * three-argument read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * Counts in consumed the bytes read through it.
 */
public class ProgressInputStream extends InputStream {
    public InputStream in;
    /**
     * Grows only with bytes delivered, never with bytes requested.
     */
    public int consumed;

    static {
        MultiME.classLoaded("ProgressInputStream");
    }

    public ProgressInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            consumed++;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // n is -1 at end of stream and may be 0 for a zero length, so only positive counts are
        // added.
        if (n > 0) {
            consumed += n;
        }
        return n;
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ProgressInputStream");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
