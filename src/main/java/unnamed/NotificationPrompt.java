package unnamed;

/**
 * The push SDK's notification permission prompt (OneSignal's NotificationPermissionController):
 * over the app's application service, it settles a permission request with whether the
 * permission was granted.
 */
public final class NotificationPrompt {
    /** The prompt's request code among the SDK's permission requests. */
    public static final int flag = 2;

    public final AppState appState;
    /** How the last request ended: granted or not; null while none has ended. */
    public Boolean granted;

    public NotificationPrompt(AppState appState) {
        this.appState = appState;
    }

    /** The request ended, with the permission granted or not. */
    public void setDismissed(boolean granted) {
        this.granted = granted;
    }
}
