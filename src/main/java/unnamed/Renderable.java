package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Item that supplies an image, a one-byte type code and an active flag.
 */
public interface Renderable {
	
	public Image getImage();
	
	public byte getTypeCode();
	
	public void reset();
	
	public boolean isActive();
}
