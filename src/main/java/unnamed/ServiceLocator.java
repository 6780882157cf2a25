package unnamed;

import java.util.Hashtable;

import multime.MultiME;

/**
 * The components' services by name ("HomeInterface", "WebInterface" ...).
 */
public final class ServiceLocator {
	static {
		MultiME.classLoaded("ServiceLocator");
	}

	private static Hashtable services = new Hashtable();

	public static void register(BaseListener service) {
		services.put(service.getName(), service);
	}

	/** Removes service, if it is the one registered under its name. */
	public static void unregister(BaseListener service) {
		if (service != null && services.get(service.getName()) == service) {
			services.remove(service.getName());
		}
	}

	/** The service registered under name, or null. */
	public static Object lookup(String name) {
		return services.get(name);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ServiceLocator");
		services = new Hashtable();
	}

	public static void staticSuperCleaningRoutine() {
		services = null;
	}
}
