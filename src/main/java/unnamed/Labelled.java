package unnamed;

/**
 * An item that can be read from a page stream: DataIO.readInto hands it each field through
 * BaseItem.readField.
 */
public interface Labelled {
}
