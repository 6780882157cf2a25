/*
 * Handles "mailto:" and "moemail:" URLs and offers email composing as the EmailInterface service.
 * register creates the single instance at most once. Its constructor registers it with
 * ServiceLocator and as the URL handler for both schemes, and unregister undoes all three and
 * clears instance. handleUrl opens the composer for a mailto address or maps moemail commands to
 * the email list, account list or account refresh.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import multime.MultiME;

/**
 * This class is used to process "mailto:" and MoEmail URI's.
 */
public final class MailtoHandler implements EmailApi, UrlHandler {
	public static MailtoHandler instance;

	static {
		MultiME.classLoaded("MailtoHandler");
	}

	/**
	 * Registers the handler for the "mailto" and "moemail" schemes.
	 */
	public MailtoHandler() {
		ServiceLocator.register(this);
		BaseForm.addUrlHandler("mailto", this);
		BaseForm.addUrlHandler("moemail", this);
	}

	public static void unregister() {
		ServiceLocator.unregister(instance);
		BaseForm.removeUrlHandler("mailto", instance);
		BaseForm.removeUrlHandler("moemail", instance);
		instance = null;
	}

	public static void register() {
		if (instance != null) {
			return;
		}
		instance = new MailtoHandler();
	}

	public final String getName() {
		return "EmailInterface";
	}

	/**
	 * The service counts as enabled only when the accounts screen holds at least one account.
	 */
	public final boolean isEnabled() {
		return EmailAccountsScreen.getInstance().hasItems();
	}

	public final void compose(String addr, String name, String subject, String mmmId,
			Vector recipients, Object data, boolean managed) {
		new EmailComposer().compose(addr, name, null, subject, mmmId, recipients,
				(EmailMessage) data, managed);
	}

	public final boolean handleUrl(String path) {
		if (StringUtil.startsWith(path, "mailto:")) {
			String sn = path.substring("mailto:".length());
			// A bare "mailto:" with no address is left unhandled so that other handlers can try
			// it.
			if (StringUtil.isEmpty(sn)) {
				return false;
			}
			MORANGE.prepare();
			compose(sn, null, null, null, null, null, true);
			return true;
		} else if (StringUtil.startsWith(path, "moemail:")) {
			String command = path.substring("moemail:".length());
			// Commands are matched by prefix, so "ShowEmailList" followed by anything also opens
			// the list; the underscore form is a separate prefix with the same effect.
			if (StringUtil.startsWith(command, "ShowEmailList")) {
				EmailComponent.getInstance().showList();
				return true;
			} else if (StringUtil.startsWith(command, "_ShowEmailList")) {
				EmailComponent.getInstance().showList();
				return true;
			} else if (StringUtil.startsWith(command, "ShowAccountList")) {
				EmailComponent.getInstance();
				EmailComponent.showAccounts();
				return true;
			} else if (StringUtil.startsWith(command, "RefreshAccountList")) {
				EmailAccountsScreen.getInstance().showLoading();
				return true;
			}
		}
		// Unknown moemail commands and other schemes return false, which leaves the URL to other
		// handlers.
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("MailtoHandler");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
