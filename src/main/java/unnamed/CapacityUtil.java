package unnamed;

import androidx.collection.ScatterMapKt;

/**
 * Capacity rules of androidx.collection's open-addressing tables, from ScatterMapKt: capacities
 * are one less than a power of two, at most 7/8 of them may be used.
 */
public final class CapacityUtil {
    private CapacityUtil() {}

    /** The control bytes of a table that holds nothing yet. */
    public static final long[] EMPTY_GROUP = ScatterMapKt.EmptyGroup;

    /** The capacity a table needs to hold that many entries without growing. */
    public static int tableCapacityFor(int entries) {
        return ScatterMapKt.unloadedCapacity(entries);
    }

    /** How many entries a table of that capacity may hold. */
    public static int maxLoad(int capacity) {
        return ScatterMapKt.loadedCapacity(capacity);
    }

    public static int normalizeCapacity(int capacity) {
        return ScatterMapKt.normalizeCapacity(capacity);
    }

    public static int nextCapacity(int capacity) {
        return ScatterMapKt.nextCapacity(capacity);
    }
}
