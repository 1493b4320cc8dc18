package unnamed;

import android.util.Log;

/**
 * datatransport's logging (its Logging helper): tags are prefixed with "TRuntime.".
 */
public final class CctLogger {
    private CctLogger() {
    }

    public static void error(Throwable error, String tag, String message) {
        String fullTag = "TRuntime.".concat(tag);
        if (Log.isLoggable(fullTag, Log.ERROR)) {
            Log.e(fullTag, message, error);
        }
    }

    public static void info(String tag, String format, Object argument) {
        String fullTag = "TRuntime.".concat(tag);
        if (Log.isLoggable(fullTag, Log.INFO)) {
            Log.i(fullTag, String.format(format, argument));
        }
    }
}
