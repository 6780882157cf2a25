package unnamed;

/**
 * A page item that holds data of its own (a file's bytes) rather than text.
 */
public interface Writable {
}
