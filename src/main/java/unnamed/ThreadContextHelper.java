package unnamed;

/**
 * Shared helper values.
 */
public final class ThreadContextHelper {
    /**
     * Marker passed to a factory that takes no real argument.
     */
    public static final Object defaultArgument = new Object();

    private ThreadContextHelper() {
    }
}
