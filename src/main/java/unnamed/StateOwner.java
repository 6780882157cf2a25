package unnamed;

/**
 * The owner of a StateHolder (list entries, settings).
 */
public interface StateOwner {
}
