package unnamed;

/**
 * The "ContactInterface" service: the contact component's calls for other components.
 */
public interface ContactService extends BaseListener {
	/** True when a contact has this email address. */
	public boolean hasContact(String email);

	/** Adds a contact (name, email, home, office, mobile), and opens the editor on it if edit. */
	public void addContact(String name, String email, String home, String office, String mobile, boolean edit);

	/** Lets the user choose contacts; they go to listener as bytes. inList: import them first. */
	public void showContacts(BytesListener listener, boolean inList);
}
