package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * One incoming record (framing: see the stand-in server's top comment). int 0 is the packet
 * type, string 0 the key, boolean 0 the notify flag; stream holds the payload alone.
 */
public final class RecordEntry {
    public int code;
    public int flags;
    public int type;
    public String key;
    public InputStream stream;

    static {
        MultiME.classLoaded("RecordEntry");
    }

    public RecordEntry(byte[] body) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        code = in.read();
        flags = in.read();
        type = DataIO.readInt(in);
        key = StringUtil.fromBytes(DataIO.readBytes(in));
        stream = new LimitedInputStream(in, in.available());
    }

    public int getCode() {
        return code;
    }

    /** A control record (ack, login answer, kick) rather than data for a processor. */
    public boolean isSuccess() {
        return code != NetworkSession.DATA;
    }

    public int getInt(byte index) {
        return type;
    }

    public String getString(byte index) {
        return key;
    }

    public boolean getBoolean(byte index) {
        return (flags & 1) != 0;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("RecordEntry");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
