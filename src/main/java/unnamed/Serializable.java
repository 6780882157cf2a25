package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A payload the session writes into an outgoing record.
 */
public interface Serializable {
    public void writeTo(OutputStream out) throws IOException;
}
