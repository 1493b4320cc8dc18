package unnamed;

/** Writer of arrays of {@link SecondaryArrayElement} elements. */
public final class SecondaryArrayWriter {
    public static final SecondaryArrayWriter a = new SecondaryArrayWriter();
}
