package unnamed;

/** Ends a load that finds its source already holding a value. */
public final class FailureHelper {
    private FailureHelper() {
    }

    /** Always throws IllegalStateException. */
    public static void fail() {
        throw new IllegalStateException("The source already holds a value");
    }
}
