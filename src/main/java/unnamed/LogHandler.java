package unnamed;

import com.onesignal.debug.LogLevel;

/**
 * Receiver of the SDK's log lines beyond logcat (OneSignalLogger.eventHandler): when one is set
 * and the level passes OneSignalLogger.shouldLog, each line is handed to it on the logger's
 * coroutine scope, off the calling thread.
 */
public interface LogHandler {
    void log(LogLevel level, String message, Throwable throwable);
}
