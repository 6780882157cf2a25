package unnamed;

import Main.MORANGE;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import multime.MultiME;

/**
    * SMS sender.
    * 
    * Sends an SMS text message when run.
    */
public final class SmsSender2 implements Runnable, SmsGateway {

	/** Address where to send <code>message</code>. */
	private String address = null;

	/** Message to send. */
	private String message = null;

	/** Set once the message has been handed to the connection. */
	private boolean sent = false;

	static {
		MultiME.classLoaded("SmsSender2");
	}

	/**
	 * Create new SMS Sender
	 * 
	 * @param number destination address
	 * @param text text of message
	 */
	public SmsSender2(String number, String text) {
		StringBuffer n = new StringBuffer();
		if (number != null) {
			for (int i=0; i < number.length(); i++) {
				if (Character.isDigit(number.charAt(i)) || (number.charAt(i) == '+' && i == 0)) {
					n.append(number.charAt(i));
				}
			}
		}
		address = "sms://" + n.toString();
		message = text;
	}

	/** The provider SmsSupport loads by name. */
	public SmsSender2() {
	}

	public final void send() {
		new Thread(this).start();
	}

	/** Sends on the caller's thread; true when sent. */
	public final boolean send(String number, String text) {
		SmsSender2 sender = new SmsSender2(number, text);
		sender.run();
		return sender.sent;
	}
	public final void run() {
		TextMessage txt = null;
		MessageConnection handle = null;

		try {
			handle = (MessageConnection)Connector.open(address);

			txt = (TextMessage)handle.newMessage(MessageConnection.TEXT_MESSAGE);
			txt.setPayloadText(message);
			handle.send(txt);
			sent = true;
            // 71 and 55 number texts of a message table that is not in the tree.
            MORANGE.instance.logger.log("SMS: " + 71);
		} catch (java.lang.Exception e) {
            // Failure is only logged, never thrown.
            MORANGE.instance.logger.log("SMS: " + 55);
			return;
		} finally {
			// Also runs when open failed, so handle may still be null here.
			try {
				handle.close();
			} catch (Exception e) {
			}
		}
	}

    public static void staticClinitSuperClone() {
         MultiME.classLoaded("SmsSender2");
     }

    public static void staticSuperCleaningRoutine()
     {
     }




}
