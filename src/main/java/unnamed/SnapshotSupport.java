/*
 * Reports whether camera snapshots are available and which image format they produce, using the
 * video.snapshot.encodings system property. Class setup picks the encoding once and prefers jpeg
 * over png. Support is worked out on the first call and cached in encodingState. The capture
 * object is made by reflection only if the media classes load.
 */
package unnamed;

import Main.MORANGE;

import multime.MultiME;

public final class SnapshotSupport
{
	public static String snapshotEncoding;
	private static CameraApi snapshotFactory;
	private static int encodingState;

	static
	{
		MultiME.classLoaded("SnapshotSupport");
		String enc = System.getProperty("video.snapshot.encodings");
		// Example: a property listing both png and jpeg picks "encoding=jpeg"; a missing or
		// unmatched property leaves null.
		snapshotEncoding = (StringUtil.indexOf(enc, "encoding=jpeg", 0) >= 0) ? "encoding=jpeg" : ((StringUtil.indexOf(enc, "encoding=png", 0) >= 0) ? "encoding=png" : null);
		encodingState = -1;
	}

	public static String imageFormat()
	{
		// Only a png encoding gives "png"; null and jpeg both give "jpg".
		if ((snapshotEncoding != null) && !snapshotEncoding.equals("encoding=jpeg"))
		{
			return "png";
		}
		return "jpg";
	}

	public static boolean isSnapshotSupported()
	{
		if (!MORANGE.instance.mediaEnabled)
		{
			return false;
		}
		// -1 means not yet checked, 0 unsupported and 1 supported.
		if (encodingState == -1)
		{
			String enc = System.getProperty("video.snapshot.encodings");
			encodingState = (StringUtil.isEmpty(enc) || (getSnapshotFactory() == null)) ? 0 : 1;
		}
		if (encodingState == 1)
		{
			return true;
		}
		return false;
	}

	public static synchronized CameraApi getSnapshotFactory()
	{
		if (!MORANGE.instance.mediaEnabled)
		{
			return null;
		}
		if (snapshotFactory == null)
		{
			try
			{
				// If a media class is absent, loading fails into the catch and the factory stays
				// null.
				Class.forName("javax.microedition.media.Manager");
				Class.forName("javax.microedition.media.control.VideoControl");
				snapshotFactory = (CameraApi) Class.forName("unnamed.CameraCapture").newInstance();
			}
			catch (Throwable e)
			{
				snapshotFactory = null;
			}
		}
		return snapshotFactory;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("SnapshotSupport");
		String enc = System.getProperty("video.snapshot.encodings");
		snapshotEncoding = (StringUtil.indexOf(enc, "encoding=jpeg", 0) >= 0) ? "encoding=jpeg" : ((StringUtil.indexOf(enc, "encoding=png", 0) >= 0) ? "encoding=png" : null);
		encodingState = -1;
	}

	public static void staticSuperCleaningRoutine()
	{
		snapshotEncoding = null;
		snapshotFactory = null;
		// With 0 here, isSnapshotSupported reports false without checking again until
		// staticClinitSuperClone sets -1.
		encodingState = 0;
	}

}
