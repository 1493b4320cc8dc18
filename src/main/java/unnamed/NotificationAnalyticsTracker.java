package unnamed;

/**
 * Tracks notification events for analytics: a for a received notification, b for an opened one,
 * each with the notification id and campaign.
 */
public interface NotificationAnalyticsTracker {
    void a(String notificationId, String campaign);

    void b(String notificationId, String campaign);
}
