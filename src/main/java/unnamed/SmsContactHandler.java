/*
 * Acts as the contact service and as the handler for tel, sms and autosms links. handleUrl parses
 * a link and either sends at once or opens an editor whose result comes back through deliver. run
 * sends the text on its own thread and shows the outcome. handleUrl and deliver leave the
 * recipient, message and report flag in fields for run, which clears them after sending. Contact
 * requests are passed to ContactComponent. create makes the single instance, and release undoes
 * its registrations.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import multime.MultiME;

/**
 * SmsContactHandler handles contacts and sending of SMS text messages.
 */
public final class SmsContactHandler implements ContactService, UrlHandler,
		TextListener, Runnable {

	public static SmsContactHandler instance;

	private String recipient;
	private String message;
	private boolean reportResult = false;

	/**
	 * Shared Byte values placed in result reports: 0 for sent, 1 for not sent.
	 */
	private static Byte successFlag;
	private static Byte failureFlag;

	static {
		MultiME.classLoaded("SmsContactHandler");
		successFlag = new Byte((byte) 0);
		failureFlag = new Byte((byte) 1);
	}

	public SmsContactHandler() {
		ServiceLocator.register(this);

		BaseForm.addUrlHandler("tel", this);
		BaseForm.addUrlHandler("sms", this);
		BaseForm.addUrlHandler("autosms", this);
	}

	public static void release() {
		ServiceLocator.unregister(instance);
		BaseForm.removeUrlHandler("tel", instance);
		BaseForm.removeUrlHandler("sms", instance);
		BaseForm.removeUrlHandler("autosms", instance);
		instance = null;
	}

	/**
	 * Does nothing if an instance already exists, so the handlers are registered once.
	 */
	public static void create() {
		if (instance != null) {
			return;
		}

		instance = new SmsContactHandler();
	}

	public String getName() {
		return "ContactInterface";
	}

	public void addContact(String name, String email,
			String home, String office, String mobile, boolean edit) {
		ContactEntry contact = new ContactEntry(-1);
		contact.setStringProperty((byte) 2, name);
		contact.setStringProperty((byte) 1, email);
		contact.setStringProperty((byte) 4, home);
		contact.setStringProperty((byte) 5, office);
		contact.setStringProperty((byte) 3, mobile);

		ContactComponent.getInstance().insertItem(contact);

		if (edit) {
			new EditContactForm().showContact(contact);
		}
	}

	public boolean hasContact(String email) {
		return (ContactComponent.getInstance().findContact(email) != null);
	}

	/**
	 * Returns false without touching store when no contacts are loaded.
	 */
	public boolean addContacts(KeyValueStore store) {
		if (ContactComponent.getInstance().items.isEmpty()) {
			return false;
		}
		ContactComponent.getInstance().addContacts(store);
		return true;
	}

	public void refresh() {
		ContactComponent.getInstance().reloadContacts();
	}

	/**
	 * Returns an empty string for null, empty or one-character tokens; for example "x" becomes "".
	 */
	private static String sanitize(String s) {
		if (StringUtil.isEmpty(s) || s.length() < 2) {
			return "";
		}
		return s;
	}

	/**
	 * Handles URIs of the form:
	 * 
	 * sms:<number>;<message>;<signature>;<report>
	 * 
	 * autosms:<number>;<message>;<report>
	 * 
	 * sms lets the user edit the message first, autosms sends it directly.
	 * 
	 * report: set to "1" to report the result when the message is sent.
	 * 
	 * @param uri
	 *            The URI to parse.
	 */
	public boolean handleUrl(String uri) {
		// Phone links are opened by the platform. Errors are ignored and the link still counts as
		// handled.
		if (StringUtil.startsWith(uri, "tel:")) {
			try {
				CanvasScreen.instance.currentScreen.openNative(uri);
			} catch (Exception e) {
			}
			return true;
		}

		boolean autoSend = false;
		String separator;
		if ((StringUtil.startsWith(uri, "autosms:"))) {
			separator = "autosms:";
			autoSend = true;
		} else if ((StringUtil.startsWith(uri, "sms:"))) {
			separator = "sms:";
		} else {
			return false;
		}

		// Without SMS support the link is still claimed as handled, but nothing is sent.
		if (!SmsSupport.isSupported()) {
			return true;
		}

		String to = null;
		String message = null;
		String signature = null;

		Tokenizer tokens = new Tokenizer(uri.substring(separator.length()), ";");

		if (tokens.hasMoreElements()) {
			to = tokens.nextToken();
		}
		if (tokens.hasMoreElements()) {
			message = sanitize(tokens.nextToken());
		}
		// autosms links have no signature, so their third token is the report flag.
		// autosms:123;Hi;1 sends Hi to 123 and reports the result, while sms:123;Hi;Bob;1 opens
		// the editor with Bob as the signature.
		if (!autoSend && tokens.hasMoreElements()) {
			signature = sanitize(tokens.nextToken());
		}
		// Each link sets the flag anew, so one whose editor was cancelled leaves none behind.
		reportResult = false;
		if (tokens.hasMoreElements()) {
			if ("1".equals(tokens.nextToken())) {
				reportResult = true;
			}
		}

		// A link without a number does nothing. The editor receives the number and signature as
		// its argument array, which deliver unpacks.
		if (!StringUtil.isEmpty(to)) {
			if (autoSend) {
				recipient = to;
				this.message = message;
				new Thread(this).start();
			} else {
				new EditTextBox(Strings.lookup("Send SMS to") + " "
						+ to, message, 1000, 0, new String[] { to, signature })
						.setResultCallback(this);
			}
		}

		return true;
	}

	/**
	 * Any char code of 127 or more counts as non-ASCII; null or empty text passes.
	 */
	private static boolean isAscii(String s) {
		if (StringUtil.isEmpty(s)) {
			return true;
		}
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) >= 127) {
				return false;
			}
		}
		return true;
	}

	public void deliver(String text, Object args) {
		recipient = ((String[]) args)[0];
		String signature = StringUtil.trim(((String[]) args)[1]);
		message = StringUtil.trim(text);

		// The signature is added only if it fits together with its space. 130 ASCII chars plus a
		// 9-char signature total 140 and fit; with one non-ASCII char the limit drops to 69 and
		// the message goes alone.
		int maxLen = (isAscii(text) && isAscii(signature)) ? 140 : 69;
		if (message.length() + signature.length() + 1 <= maxLen) {
			message = message + " " + signature;
		}

		new Thread(this).start();
	}

	/**
	 * Runs on a new thread; a missing SMS provider counts as a failed send.
	 */
	public void run() {
		CanvasScreen.instance.currentScreen.showProgress(Strings.lookup("Sending SMS to") + " "
				+ recipient);

		boolean messageSent = false;
		SmsGateway smsProvider = SmsSupport.getProvider();
		if (smsProvider != null) {
			messageSent = smsProvider.send(recipient, message);
		}

		CanvasScreen.instance.currentScreen.hideProgress();
		CanvasScreen.instance.currentScreen.showMessage(Strings.lookup(messageSent ? "SMS sent to"
				: "Could not send SMS to")
				+ " " + recipient + ".", 0);

		// The report lists the recipient, the sent text including any signature, the success flag
		// and the current time in milliseconds.
		if (reportResult) {
			Vector report = new Vector();
			report.addElement(recipient);
			report.addElement(message);
			report.addElement(messageSent ? successFlag : failureFlag);
			report.addElement(new Long(System.currentTimeMillis()));
			MORANGE.instance.network.send(null, 0x002a, 1,
					new SmsReport().configure((byte) 3, report), null);
		}

		// Cleared so a later link starts without the previous recipient or report request.
		message = null;
		recipient = null;
		reportResult = false;
	}

	/**
	 * If contacts are loaded and inList is false, the list shows at once. Otherwise PIM phones
	 * reload contacts, and phones without PIM show the cached list if there is one, or a message
	 * while dropping the listener.
	 */
	public void showContacts(BytesListener listener, boolean inList) {
		ContactComponent.getInstance().listListener = listener;

		if (!inList && !ContactComponent.getInstance().items.isEmpty()) {
			ContactComponent.getInstance().showList();
			return;
		}

		if (PimProvider.isPimSupported()) {
			ContactComponent.getInstance().reloadContacts();
			return;
		}

		if (ContactComponent.getInstance().items.isEmpty()) {
			CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Importing of contacts not supported by phone."),
					1);
			ContactComponent.getInstance().listListener = null;
			return;
		}

		ContactComponent.getInstance().showList();
	}

	/**
	 * Picking a contact needs PIM; without it a message is shown and the callback is dropped.
	 */
	public void pickContact(ContactCallback callback) {
		ContactComponent.getInstance().contactCallback = callback;

		if (PimProvider.isPimSupported()) {
			ContactComponent.getInstance().reloadContacts();
			return;
		}

		CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Importing of contacts not supported by phone."),
				1);
		ContactComponent.getInstance().contactCallback = null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SmsContactHandler");
		successFlag = new Byte((byte) 0);
		failureFlag = new Byte((byte) 1);
	}

	/**
	 * Drops the singleton reference only; release is what removes the registrations.
	 */
	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
