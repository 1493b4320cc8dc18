package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * Error logging of Volley's cache (VolleyLog.e): the message is formatted with its arguments.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void error(String format, Object... args) {
        Log.e("Volley", args == null ? format : String.format(Locale.US, format, args));
    }
}
