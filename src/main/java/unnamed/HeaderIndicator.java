package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A status indicator of the header bar (HeaderBar): it supplies an image, a one-byte type code and
 * an active flag.
 */
public interface HeaderIndicator {
	
	public Image getImage();
	
	public byte getTypeCode();
	
	public void reset();
	
	public boolean isActive();
}
