package unnamed;

/**
 * An entry ordered by its key alone, with the key's own case-sensitive order (NameComparator
 * kind 17).
 */
public final class SortEntry {
    public String key;
}
