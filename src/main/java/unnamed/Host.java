package unnamed;

/**
 * The push SDK's permission request service (OneSignal's IRequestPermissionService), which
 * PresenterRegistry implements.
 */
public interface Host {
}
