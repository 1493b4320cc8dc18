package unnamed;

/** Argument checks of the library code: a failed check throws IllegalArgumentException. */
public final class Checks {
    public static void require(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
