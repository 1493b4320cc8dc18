package unnamed;

/** Writer of arrays of {@link tp2} elements. */
public final class uk {
    public static final uk a = new uk();
}
