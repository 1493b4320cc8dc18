package unnamed;

/**
 * Told how a permission request of the push SDK ended (OneSignal's
 * IRequestPermissionService.PermissionCallback, obfuscated as dw1): granted and ready, or the
 * permission changed (granted, or denied).
 */
public interface dw1 {
    void onReady();

    void onPermissionChanged(boolean granted);
}
