package unnamed;

/**
 * The preference store of OneSignal's notification side (BadgeCountUpdater and
 * NotificationChannelSyncer take it); nothing calls a member of it here.
 */
public interface PreferencesStore {
}
