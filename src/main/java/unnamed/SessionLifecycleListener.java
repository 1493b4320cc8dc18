package unnamed;

/**
 * Told of the app's session (OneSignal's ISessionLifecycleHandler): sendUserState when a session
 * starts, sendTimezone when it becomes active again, onSessionEnded with its length in
 * milliseconds.
 */
public interface SessionLifecycleListener {
    void sendTimezone();

    void sendUserState();

    void onSessionEnded(long duration);
}
