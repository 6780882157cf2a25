/*
 * Shows one email as a form built from text blocks: status, address lists, mailbox and sender,
 * date, subject, attachments and body, with commands to reply, forward, delete, resend and load
 * more text. One viewer is kept in the static instance field, and show(email) reuses it or creates
 * it. loadEmail clears the items and rebuilds them from the message, keeping the scroll position
 * when a viewer already showed a message. Tapping an address or attachment block goes through
 * onItemActivated to a popup menu. The MenuCommand chosen there carries its contact or attachment
 * in its payload, which handleCommand reads. More sends a content request through EmailComponent,
 * and the reply comes back through the static onGetEmailContent, which swaps in the new body and
 * rebuilds the view.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * This class is used to display and work with e-mails.
 */
public final class EmailViewer extends BaseForm {
	/**
	 * Current form variable.
	 */
	private static EmailViewer instance;
	/**
	 * Message that is currently displayed.
	 */
	private EmailMessage currentEmail;
	/**
	 * Application object, used for the restriction check before opening attachments and the
	 * connection check before loading more text.
	 */
	private MORANGE app;
	private Command replyCommand;
	private Command replyAllCommand;
	private Command deleteCommand;
	private Command forwardCommand;
	private Command resendCommand;
	private Command moreCommand;
	private MenuCommand openAttachmentCommand;
	private MenuCommand downloadCommand;
	private MenuCommand saveContactCommand;
	private MenuCommand writeEmailCommand;
	/**
	 * The mailbox and message id are taken from the email in loadEmail and sent by loadFullContent
	 * to ask for the rest of the body.
	 */
	private String mailbox = "";
	private String messageId = "";
	/**
	 * Length of the body text held, against the length the body reports; both are -1 until a
	 * message is loaded.
	 */
	private int shownLength = -1;
	private int totalLength = -1;
	private Vector attachments;
	/**
	 * Scroll position carried from one loaded message to the next; -1 means none was saved, and
	 * loadEmail then focuses the subject line.
	 */
	private int topIndex = -1;

	static {
		MultiME.classLoaded("EmailViewer");
	}

	/**
	 * Create the e-mail viewer.
	 */
	public EmailViewer() {
		// Set before show() so that the static entry points find this viewer.
		instance = this;
		app = MORANGE.instance;
		forwardCommand = new Command(Strings.lookup("Forward"),
				Command.SCREEN, 5);
		deleteCommand = new Command(Strings.lookup("Delete"),
				Command.SCREEN, 7);
		show();

		// The first argument is the kind that handleCommand switches on; all four popup commands
		// use kind 0, and their payload is filled just before the menu is shown.
		openAttachmentCommand = new MenuCommand(0,
				Strings.lookup("Open"), 1, 0, null);
		downloadCommand = new MenuCommand(0,
				Strings.lookup("Download"), 1, 1, null);
		saveContactCommand = new MenuCommand(0,
				Strings.lookup("Save"), 1, 0, null);
		writeEmailCommand = new MenuCommand(0,
				Strings.lookup("Write email"), 1, 1, null);
	}

	/**
	 * Show email.
	 * 
	 * @param email message to show
	 */
	public static synchronized void show(EmailMessage email) {
		// Creating the viewer already stores it in instance, so later calls reuse it until close
		// clears the field.
		EmailViewer vwr = (instance == null ? new EmailViewer() : instance);
		vwr.displayEmail(email);
		// A reused viewer may be under other screens by now.
		vwr.show();
	}

	/**
	 * Clearing instance makes onGetEmailContent drop late responses and makes the next show build
	 * a new viewer.
	 */
	public final void close() {
		currentEmail = null;
		super.close();
		instance = null;
	}

	/**
	 * Display email message.
	 * 
	 * @param email message to show
	 */
	private void displayEmail(EmailMessage email) {
		loadEmail(email);
		refreshView();
	}

	private void addFieldPair(String name, String value) {
		// Label and value go in as two separate text blocks.
		super.addText(name, 49, -1, 15198183);
		super.addText(value, 34, -1, 15198183);
	}

	private void addAddressList(String name, Vector addrs) {

		// A null or empty list adds nothing, not even its label.
		if (addrs == null || addrs.isEmpty()) {
			return;
		}

		addText(name, 49, -1, 15198183);

		for (int i = 0; i < addrs.size(); i++) {
			EmailContact addr = (EmailContact) addrs.elementAt(i);
			addAddress(addr);

			// Separators only go between addresses. For three addresses the items are addr, ", ",
			// addr, ", ", addr, followed by the trailing " ".
			if (i < addrs.size() - 1) {
				addText(", ", 32, -1, 15198183);
			}
		}

		addText(" ", 34, -1, 15198183);
	}

	private void addAddress(EmailContact addr) {
		// The contact is attached as the block's data, so a tap reaches contactAction through
		// onItemActivated.
		TextBlock link = addText(addr.toDisplayString(), 32, -1, 15198183);
		link.setData(addr);
		link.url = addr.getString((byte) 0);
	}

	private void loadEmail(EmailMessage email) {
		// Updating is switched off for the rebuild and switched back on at the end.
		super.setUpdating(false);
		// On the first load currentEmail is null, so topIndex stays as it is (-1 on a new viewer)
		// and scrollY becomes 0. On a reload, for example after More, the current scroll is kept.
		if (this.currentEmail != null) {
			topIndex = scrollY;
		}
		currentEmail = email;

		clear();
		scrollY = Math.max(topIndex, 0);
		// Paired with unlockState after the body text has been added; the message's fields are
		// read between the two.
		email.lockState();
		// Commands from the previously shown message are dropped, and each one is recreated only
		// if this message allows it.
		moreCommand = null;
		resendCommand = null;
		replyAllCommand = null;
		replyCommand = null;

		if (email.canResend()) {
			resendCommand = new Command(Strings.lookup("Resend"),
					Command.SCREEN, 6);
		}

		if (email.canReply()) {
			replyCommand = new Command(Strings.lookup("Reply"), Command.SCREEN,
					3);
		}

		messageId = email.getStringProperty((byte) 0);
		mailbox = email.getStringProperty((byte) 3);

		EmailBody body = email.body;
		// Example: 500 characters of text against a reported 2000 later adds More and the line
		// "500 characters shown, 2000 characters in total."
		shownLength = body.text.length();
		totalLength = body.getInt((byte) 0);

		String status = email.getStatus();
		String date = DateTimeUtil.formatDateTime(
				email.getLongProperty((byte) 0), false, true);

		Vector cc = email.cc;
		Vector bcc = email.bcc;
		String account = email.getStringProperty((byte) 3);
		EmailContact reply = null;
		Vector to = email.to;
		String subject = email.getStringProperty((byte) 1);
		String text = body.text;

		if (email.canReply()) {
			reply = email.from;

			// Reply all needs at least one To or Cc address in addition to the sender.
			if ((cc != null && !cc.isEmpty()) || (to != null && !to.isEmpty())) {
				replyAllCommand = new Command(Strings.lookup("Reply all"),
						Command.SCREEN, 4);
			}
		}

		Vector attachmentItems = null;

		attachments = email.attachments;

		// Attachment items are built here but added after the header. Each attachment gets an icon
		// (only when the files service exists), then a name-and-size block carrying the attachment
		// as data, with "; " between attachments.
		if (attachments != null && attachments.size() > 0) {
			FilesService fs = (FilesService) ServiceLocator
					.lookup("FilesInterface");

			attachmentItems = new Vector();

			for (int i = 0; i < attachments.size(); i++) {
				EmailAttachment att = (EmailAttachment) attachments
						.elementAt(i);
				String id = att.getString((byte) 1);

				if (fs != null) {
					attachmentItems.addElement(new ImageItem(this, fs.loadIcon(id)));
				}

				attachmentItems.addElement(new TextBlock(
						this,
						id
								+ " "
								+ ("("
										+ DataIO.formatSize(att
												.getInt((byte) 0)) + "KB)"), -1, -1, 0, -1,
						-1, id, false));
				TextBlock af = (TextBlock) attachmentItems.lastElement();
				af.setData(att);

				if (i < attachments.size() - 1) {

					attachmentItems.addElement(new TextBlock(this, "; ", 0, -1,
							-1));
				}
			}
		}

		// A message that can be replied to shows To, Cc, Mailbox and From. Any other message shows
		// To, Cc and Bcc and no sender.
		addFieldPair(Strings.lookup("Message Status") + ": ", status);

		if (email.canReply()) {
			addAddressList(Strings.lookup("To") + ": ", to);
			addAddressList(Strings.lookup("Cc") + ": ", cc);

			if (!StringUtil.isEmpty(account)) {
				addFieldPair(Strings.lookup("Mailbox") + ": ", account);
			}

			if (reply != null) {
				addText(Strings.lookup("From") + ": ", 49, -1,
						15198183);
				addAddress(reply);
				addText(" ", 34, -1, 15198183);
			}
		} else {
			addAddressList(Strings.lookup("To") + ": ", to);
			addAddressList(Strings.lookup("Cc") + ": ", cc);
			addAddressList(Strings.lookup("Bcc") + ": ", bcc);
		}

		addFieldPair(Strings.lookup("Date") + ": ", date);
		addFieldPair(Strings.lookup("Subject") + ": ", subject);

		// With no saved position, the last item added so far, the subject value, is brought into
		// view.
		if (topIndex < 0) {
			showItem((BaseItem) items.lastElement());
		}

		if (attachmentItems != null) {
			super.addText(Strings.lookup("Attachments:"), 17, -1,
					-1);

			for (int i = 0; i < attachmentItems.size(); i++) {
				addItem((BaseItem) attachmentItems.elementAt(i));
			}
		}

		super.addText(text, 1, -1, -1);
		email.unlockState();
		// More is offered only when the body holds fewer characters than it reports.
		if (shownLength < totalLength) {
			moreCommand = new Command(Strings.lookup("More"), Command.SCREEN, 1);
			super.addSeparator();
			super.addLine(shownLength + Strings.lookup(" characters shown, ") + totalLength + Strings.lookup(" characters in total."));
		}

		refreshView();
		super.setUpdating(true);
	}

	/**
	 * Load full email.
	 */
	private void loadFullContent() {
		// The request, of kind 3, asks for characters 0 to totalLength of this message. The
		// progress shown here is hidden by the response or by the next command.
		showProgress(Strings.lookup("Loading content"));
		Vector msgs = new Vector();
		msgs.addElement(mailbox);
		msgs.addElement(messageId);
		msgs.addElement(new Integer(0));
		msgs.addElement(new Integer(totalLength));
		EmailComponent.getInstance().sendRequest(null,
				(byte) 3, msgs, 0);
	}

	/**
	 * Open attachment and show menu.
	 * 
	 * @param att EmailAttachment
	 */
	private void openAttachment(EmailAttachment att) {
		if (att == null) {
			return;
		}

		// A restricted application shows a message instead of the menu.
		if (app.isRestricted()) {
			showMessage(Strings.lookup("view Email attachments."));
			return;
		}

		FilesService fs = (FilesService) ServiceLocator.lookup("FilesInterface");

		if (fs != null) {
			// Both commands get the same attachment, because either may be chosen. Download is
			// listed only when the file system is supported.
			openAttachmentCommand.payload = att;
			downloadCommand.payload = att;

			Vector commands = new Vector();
			commands.addElement(openAttachmentCommand);
			if (FileSystemSupport.isSupported()) {
				commands.addElement(downloadCommand);
			}
			commands.addElement(MenuCommand.cancelCommand);

			String file = att.getString((byte) 1);
			showMenu(Strings.lookup("Select an action") + "\n["
							+ file
							+ "]",
					null, commands, 0);
		}
	}

	/**
	 * Show menu for email contact.
	 * 
	 * @param addr EmailContact
	 */
	private void contactAction(EmailContact addr) {
		// Save is offered only when the contact service has no contact with the address. Write
		// email is offered whenever the service exists.
		if (addr == null) {
			return;
		}

		ContactService cs = (ContactService) ServiceLocator.lookup("ContactInterface");

		if (cs != null) {
			saveContactCommand.payload = addr;
			writeEmailCommand.payload = addr;

			Vector commands = new Vector();

			// The contact's first string property, the one also used as its link URL, is what gets
			// checked against the contact service.
			if (!cs.hasContact(addr.getString((byte) 0))) {
				commands.addElement(saveContactCommand);
			}

			commands.addElement(writeEmailCommand);
			commands.addElement(MenuCommand.cancelCommand);
			showMenu(Strings.lookup("Select an action") + "\n["
							+ addr.toDisplayString() + "]",
					null, commands, 0);
		}
	}

	/**
	 * Called when an item has been selected.
	 * 
	 * @param item BaseItem
	 * @return boolean
	 */
	public final boolean onItemActivated(BaseItem item) {
		// Blocks are routed by the type of the data attached to them in loadEmail; all other taps
		// go to the base form.
		if (item.getData() instanceof EmailAttachment) {
			openAttachment((EmailAttachment) item.getData());

			return true;
		} else if (item.getData() instanceof EmailContact) {
			contactAction((EmailContact) item.getData());

			return true;
		}

		return super.onItemActivated(item);
	}

	public final void addCommands(Vector target) {
		addCommand(target, forwardCommand);
		addCommand(target, deleteCommand);

		addCommand(target, replyCommand);
		addCommand(target, replyAllCommand);
		addCommand(target, deleteCommand);
		addCommand(target, forwardCommand);
		addCommand(target, resendCommand);
		addCommand(target, moreCommand);
	}

	public final boolean handleCommand(Command cmd) {
		// Every command first hides any progress indicator left over from loadFullContent.
		hideProgress();
		if (cmd == deleteCommand) {
			// Delete only asks for confirmation here; the removal itself happens in the kind 2
			// branch.
			if (currentEmail != null) {
				showConfirm(Strings.lookup("Confirm to delete?"),
						12);
			}
		} else if (cmd instanceof MenuCommand) {
			switch (((MenuCommand) cmd).kind) {
				// Reads back the payload stored when the menu was shown. If the needed service is
				// missing nothing happens, but the command still counts as handled.
				case 0: {
					if (cmd == openAttachmentCommand
							|| cmd == downloadCommand) {
						FilesService fs = (FilesService) ServiceLocator
								.lookup("FilesInterface");

						if (fs != null) {
							if (cmd == openAttachmentCommand) {
								EmailAttachment att = (EmailAttachment) openAttachmentCommand.payload;
								fs.open(
										att.getString((byte) 0),
										att.getString((byte) 1),
										att.getInt((byte) 0));
							} else if (cmd == downloadCommand) {
								EmailAttachment att = (EmailAttachment) downloadCommand.payload;
								fs.download(
										att.getString((byte) 0),
										att.getString((byte) 1),
										att.getInt((byte) 0));
							}
						}

						return true;
					}
					if (cmd == saveContactCommand || cmd == writeEmailCommand) {
						ContactService cs = (ContactService) ServiceLocator
								.lookup("ContactInterface");

						if (cs != null) {
							if (cmd == saveContactCommand) {
								EmailContact c = (EmailContact) saveContactCommand.payload;
								cs.addContact(c.getString((byte) 1),
										c.getString((byte) 0), null, null, null, true);
							} else if (cmd == writeEmailCommand) {
								EmailContact c = (EmailContact) writeEmailCommand.payload;
								new EmailComposer().compose(c.getString((byte) 0),
										c.getString((byte) 1), null, null, null,
										null, null, true);
							}
						}
					}
				}
				return true;

				// Removes the current message through EmailComponent and closes the viewer, which
				// also clears instance.
				case 2: {
					EmailComponent.getInstance().deleteEntry(currentEmail, true);
					close();
				}
				return true;

				case 3: {
				}
				return true;
			}

			return false;
		} else if (cmd == replyCommand) {
			EmailComponent.getInstance().reply(currentEmail, false);
		} else if (cmd == replyAllCommand) {
			EmailComponent.getInstance().reply(currentEmail, true);
		} else if (cmd == forwardCommand) {
			EmailComponent.getInstance().forward(currentEmail);
		} else if (cmd == resendCommand) {
			EmailComponent.getInstance().resend(currentEmail);
		} else if (cmd == moreCommand) {
			// Without a connection More does nothing, but the command still counts as handled.
			if (app.isConnected()) {
				loadFullContent();
			}
		} else {
			return false;
		}

		return true;
	}

	private void onEmailContentResponse(EmailPacket pkt) {
		// A response that arrives after this viewer stopped being the current one is ignored.
		if (instance != this) {
			return;
		}

		hideProgress();

		try {
			Vector v = pkt.values;
			v.elementAt(0);
			v.elementAt(1);
			// The new body is the third value of the packet. It is stored on the message, the
			// message is added again to EmailComponent, and loadEmail rebuilds the view with the
			// saved scroll position. Any exception is only logged.
			EmailBody b = (EmailBody) v.elementAt(2);
			currentEmail.lockState();
			currentEmail.body = b;

			EmailComponent.getInstance().addEntry(currentEmail, true);
			loadEmail(currentEmail);
			currentEmail.unlockState();
		} catch (Exception e) {
			MORANGE.instance.logger.log("DisplayEmail.onRespGetEmailContent: " + e);
		}
	}

	/**
	 * Static entry point for content responses; they are dropped when no viewer is open.
	 */
	public static void onGetEmailContent(EmailPacket pkt) {
		EmailViewer displayemail = instance;

		if (displayemail != null) {
			displayemail.handleGetEmailContent(pkt);
		}
	}

	private void handleGetEmailContent(EmailPacket pkt) {
		try {
			// Only kind 3, the body content request sent by loadFullContent, is handled.
			switch (pkt.kind) {
				case 3: {
					onEmailContentResponse(pkt);
				}
				break;
			}
		} catch (Exception e) {
			MORANGE.instance.logger.log("processGetEmailContent: " + e);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("EmailViewer");
	}

	public static void staticSuperCleaningRoutine() {
		// Forgets the viewer so that the next show builds a new one.
		instance = null;
	}
}
