package unnamed;

/**
 * Argument checks that end the call with an exception.
 */
public final class Preconditions {
    private Preconditions() {}

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void stateError(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** Logs a warning of Lottie's (its Logger.warning); the call goes on. */
    public static void warn(String message) {
        com.airbnb.lottie.utils.Logger.warning(message);
    }
}
