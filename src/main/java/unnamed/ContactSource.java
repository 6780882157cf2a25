package unnamed;

/**
 * Reads the phone's contacts: openContacts() and setCallback() come before start(); the lock is
 * notified when the reading ends.
 */
public interface ContactSource {
	public boolean openContacts();

	public void setCallback(ContactCallback callback, Object lock);

	public void start();

	public byte getState();

	public void cancel();
}
