/*
 * Reads a ListRequest from a stream given an int; accepts one with a string.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface ValueReader {

	public ListRequest readValue(int arg0, InputStream arg1) throws IOException;

	void putValue(String arg0, ListRequest arg1);
	
}
