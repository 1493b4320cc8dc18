package unnamed;

/**
 * Starts log lines that carry several numbers.
 */
public final class LogMessages {
    private LogMessages() {}

    /**
     * prefix + first + separator + second + suffix, left open for the caller to append more.
     * Example: (7, 250, "Widget resized: ", " - Width: ", ", Height: ") gives
     * "Widget resized: 7 - Width: 250, Height: ".
     */
    public static StringBuilder withTwoValues(int first, int second, String prefix,
                                              String separator, String suffix) {
        return new StringBuilder(prefix).append(first).append(separator).append(second)
                .append(suffix);
    }
}
