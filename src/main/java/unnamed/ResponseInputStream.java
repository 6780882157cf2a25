/*
 * An InputStream whose reads are carried out by a Transport. read stores the target buffer, offset
 * and length in public fields, then polls transport.handleRead and pauses until buffer becomes
 * null. It then returns readLength as the byte count. The stream and the Transport share these
 * fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public final class ResponseInputStream extends InputStream {
	public Transport transport;
	public boolean closed, finished, timedOut;
	public int connectionId, flags, readLength, readOffset, state;
	public byte[] buffer;

	private byte[] singleByte = new byte[1];

	public final int getFlags() {
		int result = this.flags;
		// Bit 16 is added whenever Transport.secure is set.
		if (Transport.secure)
			result |= 16;
		return result;
	}

	public final int read() throws IOException {
		// -1 at the end of the stream.
		if (this.read(this.singleByte, 0, 1) <= 0)
			return -1;
		// Masking gives 0 to 255, so a 0xFF byte is not mistaken for end of stream (-1).
		return this.singleByte[0] & 255;
	}

	public final int read(byte[] target, int offset,
			int length) throws IOException {
		this.readOffset = offset;
		this.readLength = length;
		this.buffer = target;
		Transport.beginRead(this);
		while (true) {
			// A read still pending when the stream is marked closed throws. A read already
			// completed returns normally.
			if (this.closed && this.buffer != null)
				throw new IOException();
			if (this.buffer == null)
				break;
			this.transport.handleRead(this);
			Transport.pause(this, 1000);
		}
		// The count left in readLength by whoever completed the read.
		return this.readLength;
	}

	public final void close() throws IOException {
		this.transport.release(this.connectionId, 6);
	}

	public final void markClosed(boolean closeNow) throws IOException {
		// With closeNow false, only the flag is set and the connection stays open.
		this.closed = true;
		if (closeNow)
			this.close();
	}

	public final void abort() throws IOException {
		this.close();
		// Replaces all flags with 32 rather than adding the bit.
		this.flags = 32;
		Transport.setAborted(true);
	}

	public final void notifyReady() {
		this.transport.resume();
	}

	public final boolean isConnected() {
		return this.transport.connected;
	}

	public final String getErrorMessage() {
		// A timeout is reported in place of any transport error text.
		if (this.timedOut)
			return "Timeout";
                return this.transport.errorText;
	}

	public ResponseInputStream() {
		
	}

    static {
        MultiME.classLoaded("ResponseInputStream");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ResponseInputStream");
    }


    public static void staticSuperCleaningRoutine() {
    }



}
