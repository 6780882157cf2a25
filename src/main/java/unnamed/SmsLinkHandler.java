/*
 * Handles a sendSMS request from a browser window. parseRequest reads the target, text, signature
 * and follow-up URLs, then either sends at once or opens an editor whose result arrives in
 * deliver. run sends on its own thread, waits for the result message to close, and then opens the
 * success or failure URL in the window.
 */
package unnamed;

import java.util.Hashtable;

import multime.MultiME;

public final class SmsLinkHandler implements Runnable, TextListener {
	public BrowserWindow window;
	public String to;
	public String sms;
	public boolean noEdit;
	public String signature;
	public String urlOnSuccess;
	public String urlOnFailure;

	static {
		MultiME.classLoaded("SmsLinkHandler");
	}

	public SmsLinkHandler(BrowserWindow window) {
		this.window = window;
	}

	public void parseRequest(String request) {
		Hashtable params = new Hashtable();

		// A request with nothing after the prefix is ignored and leaves the fields unchanged.
		if( request.length() <= ("sendSMS?").length() ) return;
		
		// Parameters are parsed with a tab as the separator argument; missing ones come back null.
		StringUtil.parseParams(request.substring(("sendSMS?").length()), params, "\t");

		to = (String) params.get("to");
		sms = (String) params.get("sms");
		noEdit = "1".equals(params.get("noEdit"));
		signature = (String) params.get("signature");
		urlOnSuccess = (String) params.get("urlOnSuccess");
		urlOnFailure = (String) params.get("urlOnFailure");

		if (noEdit) {
			new Thread(this).start();
		} else {
			new EditTextBox(Strings.lookup("Send SMS to") + " " + to, sms, 1000, 0,
					null).setResultCallback(this);
		}
	}

	public void deliver(String text, Object args) {
		sms = StringUtil.trim(text);
		// The signature is appended whenever it is present, with no length check.
		if (!StringUtil.isEmpty(signature)) {
			sms += " " + signature;
		}
		new Thread(this).start();
	}

	public void run() {
		CanvasScreen screen = CanvasScreen.instance.currentScreen;
		screen.showProgress(Strings.lookup("Sending SMS to") + " " + to);
		try {
			// Pauses for two seconds with the progress shown before sending.
			Thread.sleep(2000);
		} catch (Exception e) {
		}

		boolean messageSent = false;
		SmsGateway smsProvider = SmsSupport.getProvider();
		if (smsProvider != null) {
			messageSent = smsProvider.send(to, sms);
		}
		screen.hideProgress();
		screen.showMessage(
				Strings.lookup(messageSent ? "SMS sent to" : "Could not send SMS to")
						+ " " + to + ".", 0);

		// Wait until the message box has been closed.
		while (screen.dialog != null) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
		// Only the URL matching the outcome is opened, and only after the message box has closed.
		if (messageSent && !StringUtil.isEmpty(urlOnSuccess)) {
			window.openUrl(null, urlOnSuccess, 1, null);
		}
		if (!messageSent && !StringUtil.isEmpty(urlOnFailure)) {
			window.openUrl(null, urlOnFailure, 1, null);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SmsLinkHandler");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
