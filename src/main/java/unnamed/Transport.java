package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * A browser window's transport: posts for its worker jobs (TaskThread), and channels whose data
 * the server sends piece by piece, read through a ResponseInputStream. A channel is asked for as a
 * record of type CHANNEL_TYPE: byte 1 open, int channel, bytes url; or byte 2 release, int channel.
 * The server answers with the same type: int channel, then byte 1 and a blob of data, byte 2 at
 * the end, or byte 0 and bytes message when it cannot give the URL.
 */
public final class Transport implements ValueReader {
	static {
		MultiME.classLoaded("Transport");
	}

	public static final int CHANNEL_TYPE = 0x23;

	/** The URL of the channel last opened is https. */
	public static boolean secure;

	/** Set when a read was aborted; the next open clears it. */
	public static boolean aborted;

	private static int channelCount;

	/** The open channels' streams, data not yet read, and how they ended ("" or a message). */
	private static Hashtable streams = new Hashtable();
	private static Hashtable queued = new Hashtable();
	private static Hashtable ended = new Hashtable();

	/** Reads the channel records for all transports. */
	private static Transport reader;

	public BrowserWindow window;
	/** The session was online when the last channel opened. */
	public boolean connected;
	public String errorText;

	public Transport(BrowserWindow window) {
		this.window = window;
	}

	/** The label of an overlay page by its number ("overlay:" + label). */
	public static String getLabel(int id) {
		return String.valueOf(id);
	}

	/** Posts params ("a=1&b=2") to url; the answer shows in overlayId (a window) or in this one. */
	public final void post(String url, Object overlayId, String params) {
		BrowserWindow target = overlayId instanceof BrowserWindow ? (BrowserWindow) overlayId : window;
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		Hashtable pairs = new Hashtable();
		StringUtil.parseParams(params, pairs, "&");
		try {
			for (Enumeration e = pairs.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				DataIO.writeBytes(fields, StringUtil.toBytes(name));
				DataIO.writeBytes(fields, StringUtil.toBytes((String) pairs.get(name)));
			}
		} catch (IOException e) {
		}
		target.navigate(url, target.form.currentUrl, target.form, fields.toByteArray(), true);
	}

	/** A stream of url's data as the server sends it. */
	public final ResponseInputStream open(String url) {
		ResponseInputStream in = new ResponseInputStream();
		in.transport = this;
		secure = StringUtil.startsWith(url, "https:");
		aborted = false;
		connected = MORANGE.instance.network.isOnline();
		synchronized (streams) {
			in.connectionId = ++channelCount;
			streams.put(new Integer(in.connectionId), in);
			if (reader == null) {
				reader = this;
				MORANGE.instance.network.dispatcher.registerProcessor(CHANNEL_TYPE, this);
			}
		}
		send(1, in.connectionId, url);
		return in;
	}

	private void send(int kind, int id, String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(kind);
			DataIO.writeInt(out, id);
			if (url != null) {
				DataIO.writeBytes(out, StringUtil.toBytes(url));
			}
		} catch (IOException e) {
		}
		MORANGE.instance.network.send(null, CHANNEL_TYPE, 0, out.toByteArray(), null);
	}

	/** A read of in starts. */
	public static void beginRead(ResponseInputStream in) {
		in.state = 1;
	}

	/** Gives in what has come for its channel: data, the end (-1), or the error (in closed). */
	public final void handleRead(ResponseInputStream in) {
		Integer id = new Integer(in.connectionId);
		synchronized (streams) {
			byte[] data = (byte[]) queued.get(id);
			if (data != null && data.length > 0) {
				int n = Math.min(data.length, in.readLength);
				System.arraycopy(data, 0, in.buffer, in.readOffset, n);
				byte[] rest = new byte[data.length - n];
				System.arraycopy(data, n, rest, 0, rest.length);
				queued.put(id, rest);
				in.readLength = n;
				in.buffer = null;
			} else if (aborted || ended.containsKey(id)) {
				String message = aborted ? "Aborted" : (String) ended.get(id);
				if (message.length() > 0) {
					errorText = message;
					in.closed = true;
				} else {
					in.finished = true;
					in.readLength = -1;
					in.buffer = null;
				}
			}
		}
	}

	/** Waits on lock for at most ms, or until resume. */
	public static void pause(Object lock, int ms) {
		synchronized (lock) {
			try {
				lock.wait(ms);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Wakes the reads waiting for data. */
	public final void resume() {
		Vector v = new Vector();
		synchronized (streams) {
			for (Enumeration e = streams.elements(); e.hasMoreElements();) {
				v.addElement(e.nextElement());
			}
		}
		for (int i = 0; i < v.size(); i++) {
			Object in = v.elementAt(i);
			synchronized (in) {
				in.notifyAll();
			}
		}
	}

	/** The channel is done with (reason: 6 closed by the reader); the server stops sending. */
	public final void release(int id, int reason) {
		Integer key = new Integer(id);
		boolean open;
		synchronized (streams) {
			open = streams.remove(key) != null && !ended.containsKey(key);
			queued.remove(key);
			ended.remove(key);
		}
		if (open) {
			send(2, id, null);
		}
	}

	public static void setAborted(boolean abort) {
		aborted = abort;
	}

	public final ListRequest readValue(int type, InputStream in) throws IOException {
		ListRequest piece = new ListRequest();
		piece.values = new Vector();
		piece.values.addElement(new Integer(DataIO.readInt(in)));
		piece.kind = (byte) in.read();
		piece.values.addElement(piece.kind == 1 ? DataIO.readBlob(in)
				: piece.kind == 0 ? DataIO.readBytes(in) : null);
		return piece;
	}

	/** A piece of a channel's data, its end or its error. */
	public final void putValue(String key, ListRequest piece) {
		Integer id = (Integer) piece.values.elementAt(0);
		synchronized (streams) {
			if (!streams.containsKey(id)) {
				return;
			}
			if (piece.kind == 1) {
				byte[] old = (byte[]) queued.get(id);
				byte[] data = (byte[]) piece.values.elementAt(1);
				byte[] all = new byte[(old == null ? 0 : old.length) + data.length];
				if (old != null) {
					System.arraycopy(old, 0, all, 0, old.length);
				}
				System.arraycopy(data, 0, all, all.length - data.length, data.length);
				queued.put(id, all);
			} else {
				ended.put(id, piece.kind == 2 ? "" : StringUtil.fromBytes((byte[]) piece.values.elementAt(1)));
			}
		}
		resume();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Transport");
		streams = new Hashtable();
		queued = new Hashtable();
		ended = new Hashtable();
	}

	public static void staticSuperCleaningRoutine() {
		reader = null;
	}
}
