package unnamed;

/**
 * A list entry stored by DataRecordStore as a header record (getHeader / setHeader) and a data
 * record (getBuffer / setBuffer). getHeaderId is the header record id (set with setHeaderId),
 * getDataId the data record id; both are 0 or less while the entry is not stored.
 */
public interface BufferSink {
	/** The data of an entry that keeps everything in its header. */
	public static final byte[] ONE_BYTE = new byte[1];

	public byte[] getHeader();

	public void setHeader(byte[] header);

	public int getHeaderId();

	public void setHeaderId(int headerId);

	public int getDataId();

	public void setDataId(int dataId);

	public byte[] getBuffer();

	public void setBuffer(byte[] data);
}
