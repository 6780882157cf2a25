package unnamed;

/**
 * Told by a browser window about the page it loads.
 */
public interface PageListener {
	/** A page came from the server for the window context and was read into form. */
	public void saveHomepage(Object context, BaseForm form, byte[] data);
}
