package unnamed;

/**
 * Told of the app's session: when it ended (after how long, in milliseconds), and when the app
 * gains or loses focus.
 */
public interface SessionLifecycleHandler {
    void onSessionEnded(long duration);

    void onUnfocused();

    void onFocus();
}
