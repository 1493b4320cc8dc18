package unnamed;

import java.util.AbstractMap;

/**
 * An immutable map (Guava's RegularImmutableMap) as its key set sees it: lookups by key and
 * count, the number of entries.
 */
public abstract class CompactImmutableMap extends AbstractMap {
    public final int count;

    public CompactImmutableMap(int count) {
        this.count = count;
    }
}
