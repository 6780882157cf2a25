package unnamed;

/**
 * An entry a page form holds once per id: a home page item (EntryItem).
 */
public interface HomeEntry {
}
