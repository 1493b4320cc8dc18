package unnamed;

/**
 * Shared throw helpers of the library code: each call throws, so the caller's code after it
 * never runs.
 */
public final class ArgumentChecks {

    private ArgumentChecks() {
    }

    /** Throws IllegalArgumentException with the given message (a failed argument check). */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Throws NullPointerException with the given message (a required argument was null). */
    public static void failNull(String message) {
        throw new NullPointerException(message);
    }
}
