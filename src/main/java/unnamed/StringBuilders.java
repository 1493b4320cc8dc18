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

    /**
     * prefix + first + middle + second + suffix, left open for the caller to append more.
     */
    public static StringBuilder startTwoIntMessage(int first, int second, String prefix,
                                                   String middle, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second)
                .append(suffix);
    }

    /**
     * The builder's text followed by number and suffix.
     */
    public static String appendIntAndSuffix(StringBuilder builder, int number, String suffix) {
        return builder.append(number).append(suffix).toString();
    }
}
