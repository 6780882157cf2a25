package unnamed;

/**
 * The local file picker, loaded by FileSystemSupport only where the file connection API exists.
 */
public interface FileSystemApi {
	public void pickFile(FileHandler source, String[] extensions);

	/** Save mode: the user picks a folder, then name is written there from source's chunks. */
	public void setSource(FileHandler source, String name, int total);
}
