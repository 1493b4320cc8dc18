package unnamed;

/**
 * Shared constants.
 */
public final class LocationStoreProvider {
    /**
     * The empty stack trace of exceptions that skip capturing one.
     */
    public static final StackTraceElement[] STACK_TRACE_ELEMENTS = new StackTraceElement[0];

    private LocationStoreProvider() {
    }
}
