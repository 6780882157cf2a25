package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Makes a browser window's page the home page: it keeps the app's name and title image as its
 * title, whatever title the page brings.
 */
public final class FormSetup {
	static {
		MultiME.classLoaded("FormSetup");
	}

	public static void prepare(DisplayPage form) {
		form.setTitle(Strings.appName);
		Image image = UiAssets.loadImage(UiAssets.titleImageKey);
		if (image != UiAssets.emptyImage) {
			form.setTitleImage(image);
		}
		form.fixedTitle = true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("FormSetup");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
