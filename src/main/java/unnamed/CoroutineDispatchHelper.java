package unnamed;

/**
 * Holds the lock under which records are copied.
 */
public final class CoroutineDispatchHelper {
    public static final Object LOCK = new Object();

    private CoroutineDispatchHelper() {
    }
}
