package unnamed;

/**
 * The push SDK's notification channel manager (OneSignal's INotificationChannelManager).
 */
public interface NotificationChannelStore {
}
