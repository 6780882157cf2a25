package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import multime.MultiME;

/**
    * SMS sender.
    * 
    * Sends an SMS text message when run.
    */
public final class SmsSender2 implements Runnable {

	/** Address where to send <code>message</code>. */
	private String address = null;

	/** Message to send. */
	private String message = null;

	static {
		MultiME.classLoaded("je");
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

	public final void send() {
		Transport.send(this);
	}
	public final void run() {
		TextMessage txt = null;
		MessageConnection handle = null;

		try {
			handle = (MessageConnection)Connector.open(address);

			txt = (TextMessage)handle.newMessage(MessageConnection.TEXT_MESSAGE);
			txt.setPayloadText(message);
			handle.send(txt);
            Logger.log("SMS", Transport.getMessage(71));
		} catch (java.lang.Exception e) {
            // Failure is only logged, never thrown.
            Logger.log("SMS", Transport.getMessage(55));
			return;
		} finally {
			// Also runs when open failed, so handle may still be null here.
			Transport.close(handle);
		}
	}

    public static void staticClinitSuperClone() {
         MultiME.classLoaded("je");
     }

    public static void staticSuperCleaningRoutine()
     {
     }




}
