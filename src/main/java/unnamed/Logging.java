package unnamed;

import java.util.logging.Logger;

public abstract class Logging {
    public static final int MODE;

    static {
        MODE = 0;
        Logger.getLogger(Logging.class.getName());
    }

    /** Logs message at level through the push SDK's logger, with throwable's stack trace if any. */
    public static void log(com.onesignal.debug.LogLevel level, String message, Throwable throwable) {
        OneSignalLogger.logWithThrowable(level, message, throwable);
    }
}
