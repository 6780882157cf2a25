// Stand-in for the phone's JSR-75 PIM API (no served jar has it): the checked exception of the PIM calls.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException() {
    }

    public PIMException(String message) {
        super(message);
    }
}
