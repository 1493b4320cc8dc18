package unnamed;

/**
 * Helpers of the sorted arrays that androidx.collection's sparse arrays keep.
 */
public final class ArrayHelpers {
    public static final long[] EMPTY_LONG_ARRAY = new long[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private ArrayHelpers() {
    }

    /**
     * The index of key among the first size keys, sorted ascending; when absent, the bitwise
     * complement of the index where it would be inserted.
     */
    public static int searchSorted(long[] keys, int size, long key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midKey = keys[mid];
            if (midKey < key) {
                low = mid + 1;
            } else if (midKey > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
