package unnamed;

/**
 * The web component's service ("WebInterface"): opens a URL in a browser and returns the browser.
 */
public interface WebApi extends BaseListener {
	public Object openUrl(Object browser, String url);
}
