package unnamed;

import Main.MORANGE;

import java.util.Vector;

import multime.MultiME;

/**
 * SmsContactHandler handles contacts and sending of SMS text messages.
 */
public final class SmsContactHandler implements ViewListener, UrlHandler,
		TextListener, Runnable {

	public static SmsContactHandler instance;

	private String recipient;
	private String message;
	private boolean reportResult = false;

	private static Byte successFlag;
	private static Byte failureFlag;

	static {
		MultiME.classLoaded("g");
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

	public static void create() {
		if (instance != null) {
			return;
		}

		instance = new SmsContactHandler();
	}

	public String getName() {
		return "ContactInterface";
	}

	public void showDetails(String name, String address,
			String mail, String uin, String phone, boolean immediateEdit) {
		Contact2 contact = new Contact2(-1);
		contact.setStringProperty((byte) 2, name);
		contact.setStringProperty((byte) 1, address);
		contact.setStringProperty((byte) 4, mail);
		contact.setStringProperty((byte) 5, uin);
		contact.setStringProperty((byte) 3, phone);

		Navigator.getInstance().insertItem(contact);

		if (immediateEdit) {
			new EditContactForm().showContact(contact);
		}
	}

	public boolean isEnabled(String id) {
		return (Navigator.getInstance().findContact(id) != null);
	}

	public boolean addContacts(KeyValueStore store) {
		if (((BaseForm) Navigator.getInstance()).items.isEmpty()) {
			return false;
		}
		Navigator.getInstance().addContacts(store);
		return true;
	}

	public void refresh() {
		Navigator.getInstance().reloadContacts();
	}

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
		if (!autoSend && tokens.hasMoreElements()) {
			signature = sanitize(tokens.nextToken());
		}
		// Each link sets the flag anew, so one whose editor was cancelled leaves none behind.
		reportResult = false;
		if (tokens.hasMoreElements()) {
			String successStr = tokens.nextToken();
			if ("1".equals(successStr)) {
				reportResult = true;
			}
		}

		if (!StringUtil.isEmpty(to)) {
			if (autoSend) {
				recipient = to;
				this.message = message;
				Thread t = new Thread(this);
				t.start();
			} else {
				new EditTextBox(Strings.lookup("Send SMS to") + " "
						+ to, message, 1000, 0, new String[] { to, signature })
						.setResultCallback(this);
			}
		}

		return true;
	}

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

		int maxLen = (isAscii(text) && isAscii(signature)) ? 140 : 69;
		if (message.length() + signature.length() + 1 <= maxLen) {
			message = message + " " + signature;
		}

		Thread t = new Thread(this);
		t.start();
	}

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

		if (reportResult) {
			Vector report = new Vector();
			report.addElement(recipient);
			report.addElement(message);
			report.addElement(messageSent ? successFlag : failureFlag);
			report.addElement(new Long(System.currentTimeMillis()));
			MORANGE.instance.session.send(null, 0x002a, 1,
					new MailContentItem().configure((byte) 3, report), null);
		}

		message = null;
		recipient = null;
		reportResult = false;
	}

	public void showContacts(BytesListener listener, boolean icsInList) {
		Navigator.getInstance().listListener = listener;

		if (!icsInList && !((BaseForm) Navigator.getInstance()).items.isEmpty()) {
			Navigator.getInstance().showList();
			return;
		}

		if (PimProvider.isPimSupported()) {
			Navigator.getInstance().reloadContacts();
			return;
		}

		if (((BaseForm) Navigator.getInstance()).items.isEmpty()) {
			CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Importing of contacts not supported by phone."),
					1);
			Navigator.getInstance().listListener = null;
			return;
		}

		Navigator.getInstance().showList();
	}

	public void pickContact(ContactCallback callback) {
		Navigator.getInstance().contactCallback = callback;

		if (PimProvider.isPimSupported()) {
			Navigator.getInstance().reloadContacts();
			return;
		}

		CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Importing of contacts not supported by phone."),
				1);
		Navigator.getInstance().contactCallback = null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("g");
		successFlag = new Byte((byte) 0);
		failureFlag = new Byte((byte) 1);
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
