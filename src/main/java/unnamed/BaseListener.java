package unnamed;

/**
 * A service registered by name with ServiceLocator.
 */
public interface BaseListener {
	public String getName();
}
