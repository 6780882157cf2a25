// Stand-in for the phone's JSR-75 PIM API (no served jar has it): one phone-book entry, only the members the app
// calls. Field values are kept in the order they were added; attrs is a bit set of the Contact.ATTR_* values.
package javax.microedition.pim;

public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    int getAttributes(int field, int index);

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void commit() throws PIMException;
}
