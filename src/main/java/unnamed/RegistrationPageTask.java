/*
 * Builds the registration page URL and opens it in the browser service; it does nothing when
 * offline. When both app properties are set, it first fetches a phone-number URL, fetches that URL
 * in turn and reads the phone value from the Hashtable passed in, under the configured key. It
 * then fetches the registration base URL from SERVER, the port and the RegUrl path (default
 * "/regweb") and appends lang, domain, version and phone parameters, skipping any that are empty.
 * Network errors are logged, and the phone lookup is optional.
 */
package unnamed;

import Main.MORANGE;

import java.util.Hashtable;

import multime.MultiME;

public final class RegistrationPageTask implements Runnable {
	static {
		MultiME.classLoaded("RegistrationPageTask");
	}

	public final void run() {
		if (!MORANGE.instance.network.isOnline()) {
			return;
		}
		String phone = null;
		// Progress, errors and the cancel flag all go through the screen that is current when the
		// task starts.
		CanvasScreen sn = CanvasScreen.instance.currentScreen;
		sn.showProgress(Strings.lookup("Please wait") + "...");
		String phoneNumUrl = null;
		String result = null;
		phoneNumUrl = MORANGE.instance.getAppProperty(
				"GetPhoneNumberUrl");
		String getPhoneNumKey = MORANGE.instance.getAppProperty(
				"GetPhoneNumberKey");
		HttpClient hcgpn = new HttpClient();

		if (!(StringUtil.isEmpty(phoneNumUrl) || StringUtil.isEmpty(
				getPhoneNumKey))) {
			try {
				// The body of the first response is taken as the URL to fetch next.
				phoneNumUrl = StringUtil.fromBytes((byte[]) hcgpn.fetch(
						MORANGE.instance.network.getSessionId(), phoneNumUrl, "GET",
						null, null, null));
				Hashtable queryParams = new Hashtable();
				hcgpn.fetch(MORANGE.instance.network.getSessionId(), phoneNumUrl,
						"GET", null, null, queryParams);
				phone = (String) queryParams.get(getPhoneNumKey);
			} catch (Exception ex) {
				MORANGE.instance.logger.logMessage("GPN: " + ex, true);
			}
		}

		StringBuffer sb = new StringBuffer();

		try {
			result = StringUtil.fromBytes((byte[]) hcgpn.fetchWithRetry(
					MORANGE.instance.network.getSessionId(),
					MORANGE.instance.getAppProperty("SERVER") + ":" +
					MORANGE.instance.port,
					MORANGE.instance.getProperty("RegUrl", "/regweb"), "GET",
					null, null, null));
		} catch (Exception ex) {
			MORANGE.instance.logger.logMessage("GetReg: " + ex, true);
		}

		// Without a registration address the task stops with a connection message, even when the
		// phone lookup succeeded.
		if (StringUtil.isEmpty(result)) {
			sn.showMessage(Strings.lookup("Unable to connect to server.") + " "
					+ Strings.lookup("Please check network connection."),
					1);
			return;
		}

		sb.append(result);
		// "&" is used when the result already has "?" after its first character, so "base?x=1"
		// becomes "base?x=1&lang=…". Otherwise "?" starts the query.
		sb.append((result.indexOf("?") > 0) ? "&" : "?");
		sb.append("lang=" + StringUtil.urlEncode(StringUtil.language));
		sb.append(StringUtil.isEmpty(MORANGE.instance.domain) ? ""
				: ("&domain=" + StringUtil.urlEncode(MORANGE.instance.domain)));
		sb.append("&version=" +
				StringUtil.urlEncode(Strings.displayVersion));
		sb.append(StringUtil.isEmpty(phone) ? ""
				: ("&phone=" + StringUtil.urlEncode(phone)));
		String url = sb.toString();
		sn.hideProgress();
		// Stops if the wait was cancelled during the network calls.
		if (sn.cancelled) {
			return;
		}
		// Only a result beginning with "http" is opened; anything else shows a try-again message.
		if (StringUtil.isEmpty(url) || !StringUtil.startsWith(url, "http")) {
			sn.showMessage(Strings.lookup("Cannot get registration page URL.")
					+
					" "
					+ Strings.lookup("Please try again later."),
					1);
			return;
		}
		WebInterface web = (WebInterface) ServiceLocator.lookup("WebInterface");
		if (web != null) {
			web.openBrowser(null, url, true, true);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("RegistrationPageTask");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
