package unnamed;

import Main.MORANGE;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Decodes a pushed photo and adds it to the page it belongs to, off the receive thread.
 */
public final class Fetcher implements Runnable {
	private DisplayPage page;

	private InputStream in;

	static {
		MultiME.classLoaded("Fetcher");
	}

	public Fetcher(DisplayPage page, InputStream in) {
		this.page = page;
		this.in = in;
	}

	/** A photo that does not decode is logged and left out. */
	public final void run() {
		try {
			page.addItem(new ImageItem(page, Image.createImage(in)));
		} catch (Exception e) {
			MORANGE.instance.logger.log("Fetch: " + e);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Fetcher");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
