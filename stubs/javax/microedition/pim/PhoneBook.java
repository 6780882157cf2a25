// Stand-in for the phone's contact database behind the JSR-75 PIM API (no served jar has it). The file holds one
// contact per line in UTF-8, its fields separated by tabs, each LABEL=value: FN (formatted name), N (family;given),
// TEL;HOME, TEL;WORK, TEL;MOBILE or plain TEL, and EMAIL, e.g.
//   FN=Ann Lee<TAB>N=Lee;Ann<TAB>TEL;MOBILE=5550100<TAB>EMAIL=ann@example.org
// items() reads the file as it is then; commit() of a new contact appends its line.
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Serves the phone book from a UTF-8 text file: items() parses every non-empty line into a new
 * Entry marked stored, and commit() of an Entry from createContact() appends one line for it, so
 * reading and writing share nothing but the file.
 */
final class PhoneBook implements ContactList {
    private static final int[] FIELDS = { Contact.FORMATTED_NAME, Contact.NAME, Contact.TEL, Contact.EMAIL };
    private static final String[] FIELD_LABELS = { "FN", "N", "TEL", "EMAIL" };
    private static final int[] ATTRS = { Contact.ATTR_HOME, Contact.ATTR_WORK, Contact.ATTR_MOBILE };
    private static final String[] ATTR_LABELS = { "HOME", "WORK", "MOBILE" };
    // JSR-75's NAME array: family, given, other, prefix, suffix; this phone book keeps the first two.
    private static final int NAME_SIZE = 5;

    private final File file;

    PhoneBook(File file) {
        this.file = file;
    }

    private static int index(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public Contact createContact() {
        return new Entry();
    }

    public Enumeration items() throws PIMException {
        List<Contact> contacts = new ArrayList<Contact>();
        try {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (line.length() > 0) {
                        contacts.add(parse(line));
                    }
                }
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
        return Collections.enumeration(contacts);
    }

    public boolean isSupportedField(int field) {
        return index(FIELDS, field) >= 0;
    }

    public boolean isSupportedAttribute(int field, int attribute) {
        return field == Contact.TEL && index(ATTRS, attribute) >= 0;
    }

    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        return stringArrayField == Contact.NAME
                && (arrayElement == Contact.NAME_FAMILY || arrayElement == Contact.NAME_GIVEN);
    }

    public int stringArraySize(int stringArrayField) {
        if (stringArrayField != Contact.NAME) {
            throw new IllegalArgumentException("not a string array field: " + stringArrayField);
        }
        return NAME_SIZE;
    }

    /**
     * Does nothing, so the list stays usable afterwards, unlike JSR-75, where items() on a closed
     * list throws PIMException.
     */
    public void close() {
    }

    private Entry parse(String line) {
        Entry entry = new Entry();
        for (String part : line.split("\t")) {
            int eq = part.indexOf('=');
            String[] label = part.substring(0, Math.max(eq, 0)).split(";");
            int field = FIELD_LABELS.length;
            while (--field >= 0 && !FIELD_LABELS[field].equals(label[0])) {
            }
            if (field < 0) {
                continue;
            }
            int attributes = 0;
            for (int i = 1; i < label.length; i++) {
                for (int a = 0; a < ATTRS.length; a++) {
                    if (ATTR_LABELS[a].equals(label[i])) {
                        attributes |= ATTRS[a];
                    }
                }
            }
            String value = part.substring(eq + 1);
            if (FIELDS[field] == Contact.NAME) {
                String[] parts = value.split(";", -1);
                String[] name = new String[NAME_SIZE];
                name[Contact.NAME_FAMILY] = parts[0];
                name[Contact.NAME_GIVEN] = parts.length > 1 ? parts[1] : "";
                entry.addStringArray(Contact.NAME, attributes, name);
            } else {
                entry.addString(FIELDS[field], attributes, value);
            }
        }
        entry.stored = true;
        return entry;
    }

    private static String clean(String value) {
        return value == null ? "" : value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /** One contact of the phone book: its values as {field, attributes, String or String[]}, in the order added. */
    final class Entry implements Contact {
        private final List<Object[]> values = new ArrayList<Object[]>();
        boolean stored;

        private Object[] value(int field, int index) {
            for (Object[] value : values) {
                if ((Integer) value[0] == field && index-- == 0) {
                    return value;
                }
            }
            throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
        }

        public int countValues(int field) {
            int count = 0;
            for (Object[] value : values) {
                if ((Integer) value[0] == field) {
                    count++;
                }
            }
            return count;
        }

        public String getString(int field, int index) {
            return (String) value(field, index)[2];
        }

        public String[] getStringArray(int field, int index) {
            return (String[]) value(field, index)[2];
        }

        public int getAttributes(int field, int index) {
            return (Integer) value(field, index)[1];
        }

        /**
         * A null value is dropped here as well, where JSR-75 throws NullPointerException.
         */
        public void addString(int field, int attributes, String value) {
            // The app adds every number a contact may have; the phone book keeps only those that are set.
            if (value != null && value.length() > 0) {
                values.add(new Object[] { field, attributes, value });
            }
        }

        public void addStringArray(int field, int attributes, String[] value) {
            values.add(new Object[] { field, attributes, value.clone() });
        }

        public void commit() throws PIMException {
            // An entry read from the file, or one already committed, returns here without writing,
            // so values added to it later are never saved; a JSR-75 commit saves an item's
            // changes.
            if (stored) {
                return;
            }
            StringBuilder line = new StringBuilder();
            for (Object[] value : values) {
                int attributes = (Integer) value[1];
                line.append(line.length() > 0 ? "\t" : "").append(FIELD_LABELS[index(FIELDS, (Integer) value[0])]);
                for (int a = 0; a < ATTRS.length; a++) {
                    if ((attributes & ATTRS[a]) != 0) {
                        line.append(';').append(ATTR_LABELS[a]);
                    }
                }
                line.append('=');
                if (value[2] instanceof String[]) {
                    String[] name = (String[]) value[2];
                    line.append(clean(name[Contact.NAME_FAMILY])).append(';').append(clean(name[Contact.NAME_GIVEN]));
                } else {
                    line.append(clean((String) value[2]));
                }
            }
            try {
                Files.write(file.toPath(), Collections.singletonList(line.toString()), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new PIMException(e.toString());
            }
            stored = true;
        }
    }
}
