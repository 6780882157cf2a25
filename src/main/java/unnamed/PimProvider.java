/*
 * Reports whether the phone offers the PIM API and lazily creates one shared contact exporter by
 * reflection, so classes that need PIM are loaded only when it is present.
 */
package unnamed;

import multime.MultiME;

public final class PimProvider {

	private static Exporter exporter = null;

	static {
		MultiME.classLoaded("PimProvider");
	}

	public static boolean isPimSupported() {
		return System.getProperty("microedition.pim.version") != null;
	}

	public synchronized static Exporter getExporter() {
		if (exporter != null) {
			return exporter;
		}

		try {
			Class.forName( "javax.microedition.pim.PIM" );
			
			// Any failure, including a missing class, leaves exporter null, so the next call tries
			// again.
			exporter = (Exporter) Class.forName(
					"unnamed.ContactExporter").newInstance();
		} catch (Throwable t) {
			exporter = null;
		}
		return exporter;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("PimProvider");
	}

	public static void staticSuperCleaningRoutine() {
		exporter = null;
	}
}
