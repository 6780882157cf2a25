package unnamed;

import multime.MultiME;

public final class PimProvider {

	private static Exporter pimProvider = null;

	static {
		MultiME.classLoaded("gc");
	}

	public static boolean isPimSupported() {
		boolean pim;

		String pim_ver = System.getProperty("microedition.pim.version");
		pim = (pim_ver != null);

		return pim;
	}

	public synchronized static Exporter getPimProvider() {
		if (pimProvider != null) {
			return pimProvider;
		}

		try {
			Class.forName( "javax.microedition.pim.PIM" );
			
			pimProvider = (Exporter) Class.forName(
					"unnamed.ContactExporter").newInstance();
		} catch (Throwable t) {
			pimProvider = null;
		}
		return pimProvider;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("gc");
	}

	public static void staticSuperCleaningRoutine() {
		pimProvider = null;
	}
}
