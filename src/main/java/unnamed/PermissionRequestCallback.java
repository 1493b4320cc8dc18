package unnamed;

/**
 * Told how a permission request of the push SDK ended (OneSignal's
 * IRequestPermissionService.PermissionCallback, obfuscated as PermissionRequestCallback): granted and ready, or the
 * permission changed (granted, or denied).
 */
public interface PermissionRequestCallback {
    void onReady();

    void onPermissionChanged(boolean granted);
}
