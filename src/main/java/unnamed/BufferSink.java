package unnamed;

/**
 * A list entry stored by DataRecordStore as a header record (read / write) and a data record
 * (getBuffer / setBuffer). getLength is the header record id (set with setFlags), getPosition the
 * data record id; both are 0 or less while the entry is not stored.
 */
public interface BufferSink {
	/** The data of an entry that keeps everything in its header. */
	public static final byte[] ONE_BYTE = new byte[1];

	public byte[] read();

	public void write(byte[] header);

	public int getLength();

	public void setFlags(int headerId);

	public int getPosition();

	public void setPosition(int dataId);

	public byte[] getBuffer();

	public void setBuffer(byte[] data);
}
