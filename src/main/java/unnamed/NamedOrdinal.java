package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Cancellation exception that skips filling in its stack trace, like Compose's
 * PlatformOptimizedCancellationException; pointer input cancels its handlers with one
 * (TypedEnumValue). flags is the Kotlin default-argument mask of the constructor and changes
 * nothing once the message is given.
 */
public abstract class NamedOrdinal extends CancellationException {

    public NamedOrdinal(String message, int flags) {
        super(message);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // Cancellation is control flow here; a stack trace would only cost time.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
