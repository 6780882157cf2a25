package unnamed;

/**
 * Gets the audio recorded by AudioRecorder when the user picks "Use".
 */
public interface RecordListener {
	public void onRecorded(byte[] data, String contentType);
}
