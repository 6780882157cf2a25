package unnamed;

/**
 * A job that reports its progress to the listener it is given.
 */
public interface Startable {
	public void setProgressListener(ProgressListener listener);
}
