package unnamed;

/**
 * Handles the URLs of the schemes it is registered for with BaseForm.addUrlHandler. Returns false
 * for a URL it does not take.
 */
public interface UrlHandler {
	public boolean handleUrl(String url);
}
