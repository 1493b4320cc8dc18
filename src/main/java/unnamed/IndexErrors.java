package unnamed;

/**
 * Throw helpers for indexes out of range.
 */
public final class IndexErrors {
    private IndexErrors() {
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Fails with an IllegalStateException naming the unexpected state.
     */
    public static void failState(String message, Object state) {
        throw new IllegalStateException(message + state);
    }

    /**
     * Fails with an UnsupportedOperationException with the given message.
     */
    public static void fail(String message) {
        throw new UnsupportedOperationException(message);
    }
}
