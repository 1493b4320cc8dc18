package unnamed;

/** Describes a written array: the writer and the elements it writes. */
public final class wp2 {
    public final Object writer;
    public final Object[] items;

    public wp2(Object writer, Object[] items) {
        this.writer = writer;
        this.items = items;
    }

    public static wp2 e(Object writer, Object[] items) {
        return new wp2(writer, items);
    }
}
