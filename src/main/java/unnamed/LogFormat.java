package unnamed;

import android.util.Log;

/** Small log text builders. */
public final class LogFormat {
    private LogFormat() {
    }

    public static StringBuilder builder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /** Appends "width separator height" (e.g. 300x200) and logs the line at debug level. */
    public static void logSize(StringBuilder builder, int width, String separator, int height, String tag) {
        builder.append(width).append(separator).append(height);
        Log.d(tag, builder.toString());
    }

    public static void appendAndLog(StringBuilder builder, int first, String separator, int second, String tag) {
        logSize(builder, first, separator, second, tag);
    }
}
