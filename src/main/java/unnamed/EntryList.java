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
        MultiME.classLoaded("cg");
    }
    
    public final void addEntry(String id, String email, String phone, String company, String title) {
        
        Contact2 entry = new Contact2(-1);
        entry.setField((byte) 2, id);
        entry.setField((byte) 1, email);
        entry.setField((byte) 3, phone);
        entry.setField((byte) 5, company);
        entry.setField((byte) 4, title);

        entries.addElement(entry);
        
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cg");
    }

    public static void staticSuperCleaningRoutine() {
    }
    
}
