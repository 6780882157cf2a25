package unnamed;

/**
 * Sends one text message and waits for the result: true when it was sent.
 */
public interface SmsGateway {
	public boolean send(String number, String text);
}
