package unnamed;

/**
 * Told when an API call's result was released (Play services' ResultConsumer of released
 * results).
 */
public interface ReleaseHook {
    void onReleased(SessionHandle sessionHandle);
}
