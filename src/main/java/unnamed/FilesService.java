package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The files component's service, registered as "FilesInterface": the icon of a file by its name,
 * and a file of the server (an email attachment) shown or saved to the phone.
 */
public interface FilesService extends BaseListener {
	public Image loadIcon(String fileName);

	public void open(String ref, String name, int size);

	public void download(String ref, String name, int size);
}
