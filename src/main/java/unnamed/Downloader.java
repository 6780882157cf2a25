package unnamed;

import java.io.ByteArrayOutputStream;

import multime.MultiME;

/**
 * Downloads a file through a window's transport and hands it to the phone's file saver.
 */
public final class Downloader implements FileHandler {
	static {
		MultiME.classLoaded("Downloader");
	}

	private byte[] data;

	private Downloader(byte[] data) {
		this.data = data;
	}

	/**
	 * Reads url through via (the window's Transport) and saves it under the URL's last path part;
	 * false when it could not be read or the phone has no file system.
	 */
	public static boolean download(String url, Object via) {
		FileSystemApi files = FileSystemSupport.getInstance();
		if (files == null || !(via instanceof Transport)) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResponseInputStream in = ((Transport) via).open(url);
		try {
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b, 0, b.length)) > 0;) {
				out.write(b, 0, n);
			}
		} catch (Exception e) {
			Main.MORANGE.instance.logger.log("Download: " + in.getErrorMessage());
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		byte[] data = out.toByteArray();
		files.setSource(new Downloader(data), url.substring(url.lastIndexOf('/') + 1), data.length);
		return true;
	}

	public final void onFileChosen(String name, byte[] data) {
	}

	/** The file's bytes from offset, at most length of them; null at the end. */
	public final byte[] readChunk(int offset, int length) {
		if (offset >= data.length) {
			return null;
		}
		byte[] b = new byte[Math.min(length, data.length - offset)];
		System.arraycopy(data, offset, b, 0, b.length);
		return b;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Downloader");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
