// Stand-in for the phone's JSR-75 PIM API (javax.microedition.pim.PIM; no served jar has it). The phone book is the
// file the system property "pim.file" names (see PhoneBook for its format); without that property there is no
// phone book and openPIMList throws; the list modes are not enforced. PimProvider tests for PIM through
// "microedition.pim.version", which the run sets next to "pim.file" (this class is not loaded before that test).
package javax.microedition.pim;

import java.io.File;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    public ContactList openPIMList(int pimListType, int mode) throws PIMException {
        String file = System.getProperty("pim.file");
        if (pimListType != CONTACT_LIST || file == null) {
            throw new PIMException("no such PIM list");
        }
        return new PhoneBook(new File(file));
    }
}
