package unnamed;

/**
 * Small StringBuilder helpers that end in the built string.
 */
public final class StringBuilderUtils {

    private StringBuilderUtils() {
    }

    /**
     * Appends number, then suffix, and returns the whole text: an empty builder, 57 and "%"
     * give "57%".
     */
    public static String appendIntAndString(StringBuilder builder, int number, String suffix) {
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Appends value, then the closing character, and returns the whole text.
     */
    public static String appendClosing(StringBuilder builder, String value, char closing) {
        builder.append(value);
        builder.append(closing);
        return builder.toString();
    }
}
