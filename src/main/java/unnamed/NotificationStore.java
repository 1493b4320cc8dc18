package unnamed;

/**
 * OneSignal's notification repository, as far as DeleteOldNotificationsAction goes: its time
 * source and the provider of the database holding the notification table.
 */
public class NotificationStore {
    public final TimerStats timerStats;
    public final Object dbProvider;

    public NotificationStore(TimerStats timerStats, Object dbProvider) {
        this.timerStats = timerStats;
        this.dbProvider = dbProvider;
    }
}
