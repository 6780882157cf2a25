package unnamed;

/**
 * Told how far a job has got, in percent.
 */
public interface ProgressListener {
	public void setProgress(int percent);
}
