package unnamed;

/**
 * A job that reports its progress to the listener it is given.
 */
public interface ProgressReporter {
	public void setProgressListener(ProgressListener listener);
}
