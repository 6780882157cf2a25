package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Decodes images for the app; counts the images it decoded (shown by the debug console).
 */
public final class ImageDecoder {
	static {
		MultiME.classLoaded("ImageDecoder");
	}

	private static int decodedCount;

	/** Told 100 when an image is decoded. */
	public ProgressListener listener;

	public static int getDecodedCount() {
		return decodedCount;
	}

	public Image decode(InputStream in, int maxWidth) throws IOException {
		return decode(in, maxWidth, false, null);
	}

	/**
	 * Reads an image from in, shrunk to maxWidth when it is wider (-1: any width). The bytes read
	 * are also written to copy, when given. The boolean is not used.
	 */
	public Image decode(InputStream in, int maxWidth, boolean unused, ByteArrayOutputStream copy) throws IOException {
		ByteArrayOutputStream bytes = copy == null ? new ByteArrayOutputStream() : copy;
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer, 0, buffer.length)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		byte[] data = bytes.toByteArray();
		Image image = DataIO.scaleToWidth(Image.createImage(data, 0, data.length), maxWidth);
		decodedCount++;
		if (listener != null) {
			listener.setProgress(100);
		}
		return image;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ImageDecoder");
	}

	public static void staticSuperCleaningRoutine() {
		decodedCount = 0;
	}
}
