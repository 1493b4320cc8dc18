package unnamed;

/**
 * Null-safe comparison (Glide's Util.bothNullOrEqual).
 */
public final class Nullables {
    private Nullables() {
    }

    /** True when both are null or a equals b. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
