package unnamed;

import java.io.InputStream;

/**
 * Audio playing and recording, loaded by MediaSupport only where the media API exists. It tells
 * AudioRecorder when a clip stopped (onPlayStopped) and hands it a recording (onRecorded).
 */
public interface AudioDevice {
	public boolean play(InputStream stream, String contentType, int loopCount);

	public void stop();

	public void close();

	public void pause();

	public boolean isPlaying();

	public void startRecord();
}
