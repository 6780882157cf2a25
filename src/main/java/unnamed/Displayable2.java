package unnamed;

/**
 * Marks the screens and editors that take the display from the screen host for a while.
 */
public interface Displayable2 {
}
