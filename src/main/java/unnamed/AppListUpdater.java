package unnamed;

/**
 * Argument checks of AndroidX (androidx.core's Preconditions).
 */
public final class AppListUpdater {
    private AppListUpdater() {
    }

    /** The value itself; null is an error with the given message. */
    public static Object checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
