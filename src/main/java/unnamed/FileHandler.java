package unnamed;

/**
 * The side a file picker works for: it gets the chosen file, or gives the data of a file to save
 * chunk by chunk (null or empty when done).
 */
public interface FileHandler {
	public void onFileChosen(String name, byte[] data);

	public byte[] readChunk(int offset, int length);
}
