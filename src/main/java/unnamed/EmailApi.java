package unnamed;

import java.util.Vector;

/**
 * The "EmailInterface" service: whether email can be written, and writing one.
 */
public interface EmailApi extends BaseListener {
	/** True when there is an email account to write from. */
	public boolean isEnabled();

	public void compose(String addr, String name, String subject, String mmmId, Vector recipients, Object data,
			boolean managed);
}
