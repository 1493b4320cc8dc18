package unnamed;

/**
 * The backing array of a buffer with its offset and limit.
 */
public final class ArraySlice {
    public Object array;
    public int offset;
    public int limit;
}
