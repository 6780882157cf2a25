package unnamed;

/**
 * Receives one contact read from the phone book: name, email, mobile, work and home number.
 */
public interface ContactCallback {
	public void onContact(String name, String email, String mobile, String work, String home);
}
