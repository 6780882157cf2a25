package unnamed;

import multime.MultiME;

/**
 * A request a page sends through its window (BrowserWindow.send): a POST of body, or of an
 * attachment, to url.
 */
public final class HttpRequest {
	static {
		MultiME.classLoaded("HttpRequest");
	}

	public String url;
	public String method;
	public String params;
	public String contentType;
	public byte[] body;
	/** A picture or file sent in place of body: its name and its bytes (getData). */
	public ImageItem attachment;

	/** address as an absolute URL: as it is when it has a scheme, else relative to url. */
	public final String resolveUrl(String address) {
		if (address.indexOf(':') > 0 || url == null) {
			return address;
		}
		int host = url.indexOf("//") + 2;
		int path = url.indexOf('/', host);
		if (address.startsWith("/")) {
			return (path < 0 ? url : url.substring(0, path)) + address;
		}
		int dir = url.lastIndexOf('/');
		return (dir < host ? url + "/" : url.substring(0, dir + 1)) + address;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("HttpRequest");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
