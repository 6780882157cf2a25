// Stand-in for the phone's JSR-75 PIM API (no served jar has it): the phone's contact list, with the list members
// the app calls (JSR-75 puts those in PIMList, which nothing here names).
package javax.microedition.pim;

import java.util.Enumeration;

public interface ContactList {
    Contact createContact();

    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    boolean isSupportedAttribute(int field, int attribute);

    boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

    int stringArraySize(int stringArrayField);

    void close() throws PIMException;
}
