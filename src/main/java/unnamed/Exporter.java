package unnamed;

import java.util.Vector;

/**
 * Writes contacts to the phone book. Returns 0 when done, 2 or 3 when the phone book could not be
 * opened and 4 when cancelled.
 */
public interface Exporter {
	public byte exportAll(Vector entries);
}
