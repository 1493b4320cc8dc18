package unnamed;

/**
 * The datatransport event store could not be opened to run a critical section (the runtime's
 * SynchronizationException).
 */
public final class NetworkException extends RuntimeException {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
