// Stand-in for the phone's JSR-75 PIM API (no served jar has it): a contact and the field and attribute numbers
// the app uses (values as in JSR-75).
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;

    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;

    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_WORK = 512;
}
