/*
 * Turns byte arrays into Images and never returns null or throws. createImage checks for the PNG
 * signature at the offset: PNG data goes straight to the platform decoder, and other data goes to
 * createImageWithDecoder. That method tries the platform decoder first and falls back to
 * ImageDecoder, reporting progress to an optional listener. Any failure along the way yields
 * UiAssets.emptyImage.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ImageLoader {
	/**
	 * PNG signature.
	 */
	private static byte[] pngSignature;

	static {
		MultiME.classLoaded("ImageLoader");
		pngSignature = new byte[] { (byte) (-0x77), 0x50,
				0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
	}

	/**
	 * Data shorter than the signature at that offset counts as not PNG, so short arrays never
	 * index past their end.
	 */
	public static boolean isPng(byte[] d, int off) {
		for (int i = 0; i < pngSignature.length; i++) {
			if (off + i >= d.length || d[off + i] != pngSignature[i]) {
				return false;
			}
		}
		return true;
	}

	private static Image decodeImage(byte[] d, int off, int len, ProgressListener il) {
		Image img = null;
		try {
			// Garbage collection runs before decoding to free memory for the new image.
			System.gc();
			ImageDecoder pd = new ImageDecoder();
			if (il != null) {
				pd.listener = il;
			}
			img = pd.decode(new ByteArrayInputStream(d, off, len), -1);
		} catch (Throwable e) {
			MORANGE.instance.logger.log("ICCI: " + e);
		}

		// A decoder that returns null gets the same empty image as one that fails.
		if (img == null) {
			img = UiAssets.emptyImage;
		}

		return img;
	}

	public static Image createImage(byte[] imageData) {
		if (imageData == null) {
			return UiAssets.emptyImage;
		}

		return createImage(imageData, 0, imageData.length);
	}

	public static Image createImage(byte[] d, int off, int len) {
		if (isPng(d, off)) {
			try {
				// A PNG the platform rejects gets the empty image and does not go on to the
				// fallback decoder.
				return Image.createImage(d, off, len);
			} catch (Exception e) {
				return UiAssets.emptyImage;
			}
		} else {
			return createImageSafe(d, off, len);
		}
	}

	public static Image createImageSafe(byte[] d, int off, int len) {
		return ImageLoader.createImageWithDecoder(d, off, len, null);
	}

	public static Image createImageWithDecoder(byte[] d, int off, int len,
			ProgressListener il) {
		// Try the built-in image decoder first.
		Image i;
		try {
			return Image.createImage(d, off, len);
		} catch (Throwable e) {
			try {
				MORANGE.instance.logger.log("CIFJ1: " + e);
				// Fall back to the custom image decoder.
				i = decodeImage(d, off, len, il);
			} catch (Throwable ex) {
				MORANGE.instance.logger.log("CIFJ2: " + ex);
				i = UiAssets.emptyImage;
			}
		}
		return i;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ImageLoader");
		pngSignature = new byte[] { (byte) (-0x77), 0x50,
				0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
	}

	public static void staticSuperCleaningRoutine() {
	}
}
