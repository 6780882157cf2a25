package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What takes a picture for sending: a photo from the camera, or a file from the picker.
 */
public interface PhotoCallback extends FileHandler {
	public void onPhotoTaken(byte[] data, Image image);
}
