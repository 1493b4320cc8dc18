package unnamed;

/**
 * Fails with an IllegalStateException carrying the message (Kotlin's error(), Compose's runtime
 * checks); callers follow it with a throw that is never reached.
 */
public final class ErrorReporter {
    private ErrorReporter() {}

    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    /** Same as report. */
    public static void reportError(String message) {
        report(message);
    }

    /** Fails with an IllegalArgumentException carrying the message. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
