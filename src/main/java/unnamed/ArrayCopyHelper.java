package unnamed;

/**
 * Copies a range of an array into another (or the same) array, as Kotlin's copyInto: elements
 * startIndex (inclusive) to endIndex (exclusive) of source land at destinationOffset of
 * destination; overlapping ranges are copied correctly.
 */
public final class ArrayCopyHelper {
    private ArrayCopyHelper() {
    }

    public static void copyLongs(long[] source, long[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjects(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
