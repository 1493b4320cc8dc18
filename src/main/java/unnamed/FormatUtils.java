package unnamed;

/**
 * String building helper of OutcomeEvent's toString: appends the last value and the closing
 * character and returns the text.
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    public static String appendAndClose(StringBuilder builder, float value, char closing) {
        builder.append(value);
        builder.append(closing);
        return builder.toString();
    }
}
