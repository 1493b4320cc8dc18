package unnamed;

/**
 * Throws the IllegalArgumentException of a rejected argument, with its message.
 */
public final class ErrorHelper {
    private ErrorHelper() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
