/*
 * Collects contacts reported through onContact into the public entries vector, one ContactEntry
 * per call, in arrival order.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class EntryList implements ContactCallback {
    
    public Vector entries = new Vector();

    static {
        MultiME.classLoaded("EntryList");
    }
    
    public final void onContact(String name, String email, String mobile, String work, String home) {
        
        // Each entry is created with -1 and stores name, email, mobile, work and home under
        // property keys 2, 1, 3, 5 and 4; duplicates are not checked.
        ContactEntry entry = new ContactEntry(-1);
        entry.setStringProperty((byte) 2, name);
        entry.setStringProperty((byte) 1, email);
        entry.setStringProperty((byte) 3, mobile);
        entry.setStringProperty((byte) 5, work);
        entry.setStringProperty((byte) 4, home);

        entries.addElement(entry);
        
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("EntryList");
    }

    public static void staticSuperCleaningRoutine() {
    }
    
}
