package unnamed;

/**
 * The answer of the location permission pre-prompt: accepting opens the app's settings, declining
 * leaves the permission denied.
 */
public interface PermissionCallbacks extends PermissionCallback {
    void onDenied();

    void openAppSettings();

    @Override
    default void onAccept() {
        openAppSettings();
    }

    @Override
    default void onDecline() {
        onDenied();
    }
}
