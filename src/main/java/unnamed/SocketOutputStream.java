/*
 * Sits between a writer and a connection's output stream. Array writes are split into pieces no
 * larger than chunkSize, with a flush after each piece, and bytesWritten totals what callers asked
 * to write. chunkSize comes from the socket's send-buffer option, falling back to 1400 when that
 * is not positive, and stays 0 for connections that are not sockets. close only flushes;
 * closeStream closes the wrapped stream.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

/**
 * SocketOutputStream wraps an output stream, writes data in chunks of the
 * socket's send buffer size, flushing after each chunk, and counts the
 * written bytes.
 */
public final class SocketOutputStream extends OutputStream {

	public OutputStream out;
	public int bytesWritten;

	// Largest number of bytes written before each flush; 0 writes the data
	// unsplit.
	public int chunkSize;

	static {
		MultiME.classLoaded("SocketOutputStream");
	}

	public SocketOutputStream(OutputStream out, Connection socket)
			throws IOException {
		this.out = out;
		bytesWritten = 0;
		if (socket instanceof SocketConnection) {
			SocketConnection scon = (SocketConnection) socket;
			int preferredChunkSize = scon.getSocketOption(SocketConnection.SNDBUF);
			MORANGE.instance.logger.log("SNDBUF: " + preferredChunkSize);
			chunkSize = (preferredChunkSize > 0) ? preferredChunkSize : 1400;
			MORANGE.instance.logger.log("TCPBuf: " + chunkSize);
		}
	}

	public void write(int b) throws IOException {
		out.write(b);
		++bytesWritten;
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (chunkSize > 0) {
			int sent = 0;
			while (sent < len) {
				int toSend = len - sent;
				// For example, 3000 bytes with chunkSize 1400 go out as 1400, 1400 and 200, each
				// followed by a flush.
				if (toSend > chunkSize) {
					toSend = chunkSize;
				}
				out.write(b, off + sent, toSend);
				sent += toSend;
				out.flush();
			}
		} else {
			out.write(b, off, len);
		}
		// Counted only after every piece is written, so an exception leaves the total unchanged.
		bytesWritten += len;
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.flush();
	}

	public void closeStream() throws IOException {
		out.close();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SocketOutputStream");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
