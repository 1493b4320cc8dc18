package unnamed;

/**
 * Starts string builders from text pieces.
 */
public final class StringBuilders {
    private StringBuilders() {}

    /**
     * A builder holding first followed by second.
     */
    public static StringBuilder of(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
