package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * LimitedInputStream extends progress input stream with the awareness of how
 * big the stream is. It helps the input readers to decide, after each
 * reading, if there is anything more to read.
 */
public final class LimitedInputStream extends ProgressInputStream {
	public int limit;
	public int readCount = -1;

	static {
		MultiME.classLoaded("LimitedInputStream");
	}

	public LimitedInputStream(InputStream source, int size) {
		super(source);
		limit = size;
	}

	/**
	 * Tests if there is still data waiting to be read.
	 *
	 * @return boolean true if there is data waiting to be read
	 *         otherwise false
	 */
	public boolean hasData() throws IOException {
		readCount++;
		if (readCount == 0) {
			return limit > 0;
		}
		return limit - 4 * readCount - consumed > 0;
	}

	public void close() throws IOException {
		limit = 0;
		super.close();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("LimitedInputStream");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
