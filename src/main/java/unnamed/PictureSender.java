package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Gets a picture for a conversation or a page: a photo from the camera or an image file from the
 * picker, whichever of them the phone (and the build) has; with both the user chooses. The picture
 * goes to the owner's PhotoCallback side.
 */
public final class PictureSender implements ChoiceListener {
	private PhotoCallback screen;
	private ActionItem cameraRow;

	static {
		MultiME.classLoaded("PictureSender");
	}

	private PictureSender(PhotoCallback screen) {
		this.screen = screen;
	}

	public static boolean isAvailable() {
		return SnapshotSupport.isSnapshotSupported() || FileSystemSupport.getInstance() != null;
	}

	public static void start(PhotoCallback screen) {
		PictureSender sender = new PictureSender(screen);
		boolean camera = SnapshotSupport.isSnapshotSupported();
		if (camera && FileSystemSupport.getInstance() != null) {
			Vector rows = new Vector();
			rows.addElement(sender.cameraRow = new ActionItem(null, Strings.lookup("Take a photo"), null, null, 1, null, null));
			rows.addElement(new ActionItem(null, Strings.lookup("Choose a file"), null, null, 1, null, null));
			new SelectionScreen(sender, Strings.lookup("Send a picture"), rows, false, false).show();
		} else {
			sender.send(camera);
		}
	}

	public final void onChosen(Vector items) {
		if (!items.isEmpty()) {
			send(items.elementAt(0) == cameraRow);
		}
	}

	private void send(boolean camera) {
		if (camera) {
			SnapshotSupport.getSnapshotFactory().takePhoto(screen);
		} else if (FileSystemSupport.getInstance() != null) {
			FileSystemSupport.getInstance().pickFile(screen, new String[] {".jpg", ".jpeg", ".png", ".gif"});
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("PictureSender");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
