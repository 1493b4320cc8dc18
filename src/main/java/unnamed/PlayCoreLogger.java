package unnamed;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logger of the in-app update client: messages go to logcat under "PlayCore", each prefixed with
 * its part's name (the payload), at INFO level when that level is loggable.
 */
public final class PlayCoreLogger {
    public final Object payload;

    public PlayCoreLogger(String part) {
        this.payload = part;
    }

    public void log(String format, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", format((String) payload, format, args));
        }
    }

    /** "part : message"; a message whose arguments don't fit the format is shown with them. */
    public static String format(String part, String format, Object[] args) {
        String message;
        if (args == null || args.length == 0) {
            message = format;
        } else {
            try {
                message = String.format(Locale.US, format, args);
            } catch (IllegalFormatException e) {
                StringBuilder builder = new StringBuilder(format).append(" [");
                for (int i = 0; i < args.length; i++) {
                    builder.append(i == 0 ? "" : ", ").append(args[i]);
                }
                message = builder.append(']').toString();
            }
        }
        return part + " : " + message;
    }
}
