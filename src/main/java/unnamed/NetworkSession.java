package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

/**
 * The socket session with the server (MORANGE.network). Records are
 * framed as the stand-in server's top comment describes; outgoing ones gather in pending until
 * flush writes them out.
 */
public final class NetworkSession {
    public static final int DATA = 0;
    public static final int ACK = 1;
    public static final int LOGIN = 2;
    public static final int KICK = 5;

    /** The receive loop. */
    public PacketDispatcher dispatcher;
    /** 0 offline, 1 logged in. */
    public int state;

    private SocketConnection socket;
    private ProgressInputStream in;
    private SocketOutputStream out;
    private ExposedByteArrayOutputStream pending = new ExposedByteArrayOutputStream();

    static {
        MultiME.classLoaded("NetworkSession");
    }

    public NetworkSession() {
        dispatcher = new PacketDispatcher(this);
    }

    /**
     * Connects to SERVER (SERVER_VIP for a VIP account) at the PORT app property and logs in.
     * Returns null once the server took the login (the receive loop then runs), else the
     * server's refusal.
     */
    public String login(String user, String password, boolean vip) throws IOException {
        close();
        String host = MORANGE.instance.getAppProperty(vip ? "SERVER_VIP" : "SERVER");
        SocketConnection connection = (SocketConnection)Connector.open("socket://" + host + ":" + MORANGE.instance.getAppProperty("PORT"));
        synchronized (this) {
            socket = connection;
            in = new ProgressInputStream(connection.openInputStream());
            out = new SocketOutputStream(connection.openOutputStream(), connection);
        }
        ByteArrayOutputStream credentials = new ByteArrayOutputStream();
        DataIO.writeBytes(credentials, StringUtil.toBytes(user));
        DataIO.writeBytes(credentials, StringUtil.toBytes(password));
        put(LOGIN, 0, 0, null, credentials.toByteArray());
        flush();
        RecordEntry answer = read(in);
        int status = answer.stream.read();
        String text = StringUtil.fromBytes(DataIO.readBytes(answer.stream));
        if (answer.getCode() != LOGIN || status != 0) {
            close();
            return text;
        }
        MORANGE.instance.accountId = text;
        state = 1;
        dispatcher.start();
        return null;
    }

    /** Queues one record and writes it out; payload is a Serializable (a ListRequest) or bytes. */
    public void send(String key, int type, int mode, Object payload, Vector extra) {
        put(DATA, mode, type, key, payload);
        try {
            flush();
        } catch (IOException e) {
            MORANGE.instance.logger.log("SND: " + e);
            close();
        }
    }

    /** Queues the receipt of a keyed record; the receive loop flushes it. */
    public void acknowledge(String key) {
        put(ACK, 0, 0, key, null);
    }

    private synchronized void put(int code, int flags, int type, String key, Object payload) {
        writeRecord(pending, code, flags, type, key, payload);
    }

    /** Appends one record to buffer; payload is a Serializable (a ListRequest) or bytes. */
    static void writeRecord(ExposedByteArrayOutputStream buffer, int code, int flags, int type, String key, Object payload) {
        int start = buffer.size();
        try {
            DataIO.writeInt(buffer, 0);
            buffer.write(code);
            buffer.write(flags);
            DataIO.writeInt(buffer, type);
            DataIO.writeBytes(buffer, key == null ? null : StringUtil.toBytes(key));
            if (payload instanceof Serializable) {
                ((Serializable)payload).writeTo(buffer);
            } else if (payload instanceof byte[]) {
                buffer.write((byte[])payload);
            }
        } catch (IOException e) {
        }
        // the length counts what follows it
        int length = buffer.size() - start - 4;
        byte[] bytes = buffer.getBuffer();
        for (int i = 0; i < 4; i++) {
            bytes[start + i] = (byte)(length >>> (24 - 8 * i));
        }
    }

    public synchronized void flush() throws IOException {
        if (socket != null && pending.size() > 0) {
            out.write(pending.getBuffer(), 0, pending.size());
            out.flush();
        }
        pending.setCount(0);
    }

    /** The next record, or null when none has arrived. */
    public RecordEntry receive() throws IOException {
        ProgressInputStream source = in;
        if (socket == null || source.available() <= 0) {
            return null;
        }
        return read(source);
    }

    static RecordEntry read(InputStream source) throws IOException {
        byte[] body = new byte[DataIO.readInt(source)];
        DataIO.readFully(source, body);
        return new RecordEntry(body);
    }

    /** Run every MORANGE.timeout ms by the receive loop: a keep-alive, which fails on a dead link. */
    public void reset() throws IOException {
        if (socket != null) {
            put(ACK, 0, 0, null, null);
            flush();
        }
    }

    public synchronized void close() {
        dispatcher.stop();
        state = 0;
        pending.setCount(0);
        if (socket != null) {
            try {
                out.closeStream();
                in.close();
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    /** Leaves the session on purpose (logout, kick). */
    public void disconnect() {
        close();
    }

    public boolean isOnline() {
        return state == 1;
    }

    /** The gateway host for HTTP requests; empty for a direct connection. */
    public String getSessionId() {
        return "";
    }

    /** Bytes read from the server. */
    public int incomingCount() {
        return in == null ? 0 : in.consumed;
    }

    /** Bytes written to the server. */
    public int outgoingCount() {
        return out == null ? 0 : out.bytesWritten;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("NetworkSession");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
