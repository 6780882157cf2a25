/*
 * A ByteArrayOutputStream that hands out its internal buffer and lets callers set the byte count
 * directly, without copying through toByteArray.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import multime.MultiME;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
	public ExposedByteArrayOutputStream(int size) {
        super(size);
	}

	public ExposedByteArrayOutputStream() {
        
	}

	public final byte[] getBuffer() {
		// May be longer than the data; only the first count bytes are valid.
		return this.buf;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	static {
		MultiME.classLoaded("ExposedByteArrayOutputStream");
	}
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ExposedByteArrayOutputStream");
    }


    public static void staticSuperCleaningRoutine() {
    }

}
