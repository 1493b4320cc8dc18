package unnamed;

/**
 * String building helpers.
 */
public final class Texts {
    private Texts() {
    }

    /** A builder holding first followed by second, to append more to. */
    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
