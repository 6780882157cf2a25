/*
 * Reads every contact in the device's PIM contact list on a background thread and passes each
 * one's name, email and mobile, work and home phone numbers to a callback. The caller sets the
 * callback and lock with setCallback, calls openContacts to open the list read-only and get its
 * item enumeration, and then calls start. The state byte tracks progress. When reading ends, run
 * closes the list, sets the final state and notifies the lock. cancel sets a flag that the read
 * loop checks before each contact and, while loading, waits for the thread to finish.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

import multime.MultiME;

public final class ContactLoader implements ContactSource, Runnable {
	// 1 = loading, 0 = complete, 2 = exception, 3 = error, 4 = cancelled
	private byte state = 1;

	/**
	 * Receives one onContact call per contact, made on the worker thread.
	 */
	private ContactCallback callback;

	/**
	 * Monitor that run notifies when loading ends. It must be set through setCallback before
	 * start, because run synchronizes on it.
	 */
	private Object lock;

	/**
	 * Set by cancel and read by the worker loop before each contact, so a cancel stops reading
	 * after the current contact.
	 */
	private boolean cancelled;

	/**
	 * Filled by openContacts and consumed by run, so openContacts must succeed before start.
	 */
	private Enumeration contacts;

	private ContactList contactList;

	/**
	 * Created by start and set to null by run, inside the lock, once loading is done.
	 */
	private Thread worker;

	static {
		MultiME.classLoaded( "ContactLoader" );
	}

	public ContactLoader() {
	}

	/**
	 * Clears cancelled, so a loader can be set up again after an earlier cancel.
	 */
	public final void setCallback( ContactCallback callback, Object lock ) {
		this.lock = lock;
		this.callback = callback;
		cancelled = false;
	}

	/**
	 * With attr -1 it returns the first non-empty value of the field. Otherwise it returns the
	 * first value whose attribute bits include attr, and only if the list supports that attribute.
	 * Example: TEL values [home, mobile] with ATTR_MOBILE returns the second value. Any other case
	 * gives "".
	 */
	private static String getFieldValue( ContactList contacts, PIMItem contact,
			int field, int attr ) {
		int count = contact.countValues( field );
		if ( attr == -1 ) {

			for ( int i = 0; i < count; ++i ) {
				String val = contact.getString( field, i );
				if ( !StringUtil.isEmpty( val ) ) {
					return val;
				}
			}
		} else if ( contacts.isSupportedAttribute( field, attr ) ) {
			for ( int i = 0; i < count; ++i ) {
				if ( ( contact.getAttributes( field, i ) & attr ) != 0 ) {
					return contact.getString( field, i );
				}
			}
		}
		return "";
	}

	public final byte getState() {
		return state;
	}

	/**
	 * The join happens only while state is 1. A loader that has finished or failed to open returns
	 * at once.
	 */
	public final void cancel() {
		cancelled = true;
		// now wait till the contact loader is closed!
		if ( state == 1 ) {
			try {
				worker.join();
			} catch ( Exception localException ) {
			}
		}
	}

	public final void start() {
		worker = new Thread( this );
		worker.start();
	}

	/**
	 * Returns true only when both the open and items() succeed. An Exception gives state 2 and an
	 * Error gives state 3.
	 */
	public final boolean openContacts() {
		// open the contact database
		PIM pim = PIM.getInstance();
		try {
			// open this database for reading only
			this.contactList = (ContactList) pim.openPIMList( PIM.CONTACT_LIST,
					PIM.READ_ONLY );
		} catch ( Exception e ) {
			state = 2;
			return false;
		} catch ( Error e ) {
			state = 3;
			return false;
		}
		// The old enumeration is dropped before the gc, so its memory can be reclaimed before
		// items() builds a new one.
		this.contacts = null;
		Runtime.getRuntime().gc();
		try {
			this.contacts = contactList.items();
		} catch ( Exception e ) {
			state = 2;
			return false;
		} catch ( Error e ) {
			state = 3;
			return false;
		}
		return true;
	}

	/**
	 * name stays null when the list has no NAME field and becomes "" if reading it throws.
	 * Example: given "Ann" and family "Lee" give "Ann Lee"; an empty family name gives "Ann".
	 */
	private void readContacts( ContactList contactList, Enumeration contacts ) {
		while ( !cancelled && contacts.hasMoreElements() ) {
			Contact contact = (Contact) contacts.nextElement();
			String name = null;
			String email = null;
			String mobile = null;
			String work = null;
			String home = null;

			if ( contactList.isSupportedField( Contact.NAME ) ) {
				// get: last name & first name
				try {
					String[] namearray = contact.getStringArray(
							Contact.NAME, 0 );
					String lastName = DataIO.getEntry( namearray,
							Contact.NAME_FAMILY );
					String firstName = DataIO.getEntry( namearray,
							Contact.NAME_GIVEN );
					firstName = StringUtil.normalize( firstName );
					lastName = StringUtil.isEmpty( lastName ) ? ""
							: " " + StringUtil.normalize( lastName );
					name = firstName + lastName;
				} catch ( Exception e ) {
					name = "";
				}
			}
			if ( contactList.isSupportedField( Contact.EMAIL ) ) {
				email = getFieldValue( contactList, contact, Contact.EMAIL, -1 );
			}
			if ( contactList.isSupportedField( Contact.TEL ) ) {
				mobile = getFieldValue( contactList, contact, Contact.TEL,
						Contact.ATTR_MOBILE );
				// When no value is marked mobile, the first non-empty phone number of any kind is
				// used instead.
				if ( StringUtil.isEmpty( mobile ) ) {
					mobile = getFieldValue( contactList, contact, Contact.TEL,
							-1 );
				}
				// work and home stay "" when no phone value carries that attribute.
				work = getFieldValue( contactList, contact, Contact.TEL,
						Contact.ATTR_WORK );
				home = getFieldValue( contactList, contact, Contact.TEL,
						Contact.ATTR_HOME );
			}

			callback.onContact( name, email, mobile, work, home );
		}
	}

	public final void run() {
		// Reset to loading here, since the thread may start after an earlier state was stored.
		state = 1;
		Runtime.getRuntime().gc();
		try {
			readContacts( contactList, contacts );
		} catch ( Error e ) {
			// An Error gives state 3; the list is still closed and waiters on lock notified.
			state = 3;
		}
		try {
			contactList.close();
		} catch ( Exception localException2 ) {
		}
		// State is set before the notify, so waiters on lock see 0, 3 or 4.
		state = ( state == 3 ? (byte) 3 : cancelled ? (byte) 4 : (byte) 0 );
		// worker is cleared inside the same lock that is notified, so a woken waiter sees it as
		// null.
		synchronized ( lock ) {
			worker = null;
			lock.notifyAll();
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "ContactLoader" );
	}

	public static void staticSuperCleaningRoutine() {
	}
}
