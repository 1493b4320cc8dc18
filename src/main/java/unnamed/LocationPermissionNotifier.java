package unnamed;

/**
 * A permission controller of the push SDK whose handlers are told when the permission changes
 * (OneSignal's location permission controller as an event notifier, obfuscated as LocationPermissionNotifier).
 */
public interface LocationPermissionNotifier {
}
