package unnamed;

import java.util.Arrays;

/**
 * An immutable set of snapshot ids (Compose's SnapshotIdSet): the ids of snapshots whose changes
 * a snapshot must not see. set and clear give a new set; the receiver never changes.
 */
public final class InvalidIdSet {
    public static final InvalidIdSet EMPTY = new InvalidIdSet(new long[0]);

    private final long[] ids;

    private InvalidIdSet(long[] sortedIds) {
        this.ids = sortedIds;
    }

    public boolean get(long id) {
        return Arrays.binarySearch(ids, id) >= 0;
    }

    public InvalidIdSet set(long id) {
        int index = Arrays.binarySearch(ids, id);
        if (index >= 0) {
            return this;
        }
        int at = -index - 1;
        long[] copy = new long[ids.length + 1];
        System.arraycopy(ids, 0, copy, 0, at);
        copy[at] = id;
        System.arraycopy(ids, at, copy, at + 1, ids.length - at);
        return new InvalidIdSet(copy);
    }

    public InvalidIdSet clear(long id) {
        int index = Arrays.binarySearch(ids, id);
        if (index < 0) {
            return this;
        }
        long[] copy = new long[ids.length - 1];
        System.arraycopy(ids, 0, copy, 0, index);
        System.arraycopy(ids, index + 1, copy, index, ids.length - index - 1);
        return new InvalidIdSet(copy);
    }

    /** The smallest id in the set, or fallback when the set is empty. */
    public long lowest(long fallback) {
        return ids.length == 0 ? fallback : ids[0];
    }
}
