package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/**
 * The write form: To, Cc, Subject and the text. Send hands the message to the email component
 * (kind 1, or kind 2 when it refers to another message), which reports the server's status.
 * Addresses are "Name<address>" or the bare address, separated by ',' or ';'.
 */
public final class EmailComposer extends BaseForm
{
	private TextItem toField;
	private TextItem ccField;
	private TextItem subjectField;
	private TextItem textField;
	private Command sendCommand;
	/** The message this one refers to (a forward), or null. */
	private String refId;
	private boolean managed;

	static
	{
		MultiME.classLoaded("EmailComposer");
	}

	public EmailComposer()
	{
		super(Strings.lookup("Write email"), null, false);
		sendCommand = new Command(Strings.lookup("Send"), Command.SCREEN, 1);
	}

	/**
	 * Shows the form with To (to, shown with name), Cc (cc and recipients) and the subject filled
	 * in; the text quotes data when given. refId makes it a kind 2 send; managed mail is kept in
	 * the mail list.
	 */
	public final void compose(String to, String name, String cc, String subject, String refId,
			Vector recipients, EmailMessage data, boolean managed)
	{
		this.refId = refId;
		this.managed = managed;
		StringBuffer others = new StringBuffer(StringUtil.nullToEmpty(cc));
		for (int i = 0; recipients != null && i < recipients.size(); i++)
		{
			others.append(others.length() > 0 ? ", " : "").append(((EmailContact) recipients.elementAt(i)).toDisplayString());
		}
		String text = "";
		if (data != null)
		{
			text = "\n\n" + data.from.toDisplayString() + ":\n" + data.body.text;
		}
		int labelWidth = font.stringWidth(Strings.lookup("Subject"));
		toField = new TextItem(this, Strings.lookup("To"), null,
				StringUtil.isEmpty(name) || StringUtil.isEmpty(to) ? to : name + "<" + to + ">", 512, TextField.EMAILADDR, true, labelWidth);
		ccField = new TextItem(this, Strings.lookup("Cc"), null, others.toString(), 512, TextField.EMAILADDR, true, labelWidth);
		subjectField = new TextItem(this, Strings.lookup("Subject"), null, subject, 256, TextField.ANY, true, labelWidth);
		textField = new TextItem(this, Strings.lookup("Text"), null, text, 5, 4096, TextField.ANY, false, 0);
		addItem(toField);
		addItem(ccField);
		addItem(subjectField);
		addItem(textField);
		show();
	}

	/** "Name<address>, address" as EmailContacts. */
	private static Vector parseContacts(String s)
	{
		Vector v = new Vector();
		int start = 0;
		s = StringUtil.replace(StringUtil.nullToEmpty(s), ";", ",") + ",";
		for (int end; (end = s.indexOf(',', start)) >= 0; start = end + 1)
		{
			String part = s.substring(start, end).trim();
			int lt = part.indexOf('<');
			int gt = part.indexOf('>', lt + 1);
			if (lt >= 0 && gt > lt)
			{
				v.addElement(new EmailContact(part.substring(lt + 1, gt).trim(), part.substring(0, lt).trim()));
			}
			else if (part.length() > 0)
			{
				v.addElement(new EmailContact(part, null));
			}
		}
		return v;
	}

	public final void addCommands(Vector v)
	{
		addCommand(v, sendCommand);
	}

	public final boolean handleCommand(Command c)
	{
		if (c != sendCommand)
		{
			return false;
		}
		Vector to = parseContacts(toField.getText());
		if (to.isEmpty())
		{
			showMessage(Strings.lookup("Please enter an email address."));
			return true;
		}
		EmailMessage email = new EmailMessage();
		email.to = to;
		email.cc = parseContacts(ccField.getText());
		email.from = new EmailContact(MORANGE.instance.getFullUsername(), null);
		email.setStringProperty((byte) 1, subjectField.getText());
		email.body = new EmailBody(textField.getText());
		close();
		EmailComponent.getInstance().send(email, refId, managed);
		return true;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("EmailComposer");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
