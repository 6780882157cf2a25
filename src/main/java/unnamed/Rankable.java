package unnamed;

/**
 * Something kept in a sorted list: compareRank is negative when this goes before other.
 */
public interface Rankable {
	public int compareRank(Rankable other);
}
