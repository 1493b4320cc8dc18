package unnamed;

import android.util.Log;

import java.util.Arrays;

/**
 * Builds and writes debug log lines from numbers and text pieces.
 */
public final class LogUtils {
    private LogUtils() {}

    /**
     * Appends first, firstSuffix, second and secondSuffix to the builder, in that order.
     */
    public static StringBuilder appendAll(StringBuilder builder, int first, String firstSuffix,
                                          int second, String secondSuffix) {
        return builder.append(first).append(firstSuffix).append(second).append(secondSuffix);
    }

    /**
     * Logs message followed by value at debug level.
     */
    public static void logWithValue(int value, String message, String tag) {
        Log.d(tag, message + value);
    }

    /**
     * Logs prefix followed by the ids, e.g. "Updating widgets: [4, 7]", at debug level.
     */
    public static void logIntArray(int[] ids, StringBuilder prefix, String tag) {
        Log.d(tag, prefix.append(Arrays.toString(ids)).toString());
    }

    /** Fails a requirement with message followed by value (Kotlin's require with a message). */
    public static void failWith(String message, Object value) {
        throw new IllegalArgumentException(message + value);
    }
}
