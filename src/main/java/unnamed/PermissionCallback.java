package unnamed;

/**
 * Told how the user answered a permission pre-prompt (OneSignal's
 * AlertDialogPrepromptForAndroidSettings.Callback): accepted going to the settings, or declined.
 */
public interface PermissionCallback {
    void onAccept();

    void onDecline();
}
