package unnamed;

public abstract class Preconditions2 {
    // Helpers that throw precondition exceptions with the given message.

    public static final void throwIllegalArgument(String message) {
        // Declared void, though these never return normally.
        throw new IllegalArgumentException(message);
    }

    public static final void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
