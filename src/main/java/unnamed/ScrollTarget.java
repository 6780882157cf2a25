package unnamed;

/**
 * Moved step by step by a ScrollRunner. The screen host (ScreenHost) is one: its move brings the
 * transition offset back to 0.
 */
public interface ScrollTarget {
	public void move(int amount, ScrollRunner runner);
}
