package unnamed;

/**
 * Caller information that is synced under one lock; changes are dispatched after the sync in
 * progress has finished.
 */
public final class CallerIdCache {
    public static final Object LOCK = new Object();

    private CallerIdCache() {
    }

    /** Dispatches the change once no sync holds the lock. */
    public static void dispatchAfterSync(ThemeChanged change) {
        synchronized (LOCK) {
            change.dispatch();
        }
    }
}
