package unnamed;

/** Writer of arrays of {@link ArrayWritableElement} elements. */
public final class ArrayWritableElementWriter {
    public static final ArrayWritableElementWriter a = new ArrayWritableElementWriter();
}
