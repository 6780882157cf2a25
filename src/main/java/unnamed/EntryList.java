package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Collects contacts built from lookup results. Each call appends a new entry, and duplicates are
 * not checked.
 */
public final class EntryList implements ContactCallback {
    
    public Vector entries = new Vector();

    static {
        MultiME.classLoaded("EntryList");
    }
    
    public final void onContact(String id, String email, String phone, String company, String title) {
        
        ContactEntry entry = new ContactEntry(-1);
        entry.setStringProperty((byte) 2, id);
        entry.setStringProperty((byte) 1, email);
        entry.setStringProperty((byte) 3, phone);
        entry.setStringProperty((byte) 5, company);
        entry.setStringProperty((byte) 4, title);

        entries.addElement(entry);
        
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("EntryList");
    }

    public static void staticSuperCleaningRoutine() {
    }
    
}
