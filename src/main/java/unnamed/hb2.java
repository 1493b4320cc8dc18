package unnamed;

/** Writer of arrays of {@link jb2} elements. */
public final class hb2 {
    public static final hb2 a = new hb2();
}
