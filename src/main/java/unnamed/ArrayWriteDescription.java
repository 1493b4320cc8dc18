package unnamed;

/** Describes a written array: the writer and the elements it writes. */
public final class ArrayWriteDescription {
    public final Object writer;
    public final Object[] items;

    public ArrayWriteDescription(Object writer, Object[] items) {
        this.writer = writer;
        this.items = items;
    }

    public static ArrayWriteDescription e(Object writer, Object[] items) {
        return new ArrayWriteDescription(writer, items);
    }
}
