package unnamed;

/**
 * The failure of closing something that is neither an AutoCloseable nor an ExecutorService.
 */
public final class CloseFailures {
    private CloseFailures() {
    }

    public static void unsupportedType() {
        throw new IllegalArgumentException("Only AutoCloseable and ExecutorService can be closed");
    }
}
