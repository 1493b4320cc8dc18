package unnamed;

/**
 * Builds the WHERE clause that picks the stored notifications to restore after a reboot or an app
 * update (NotificationQueryBuilder: recent, not dismissed, not opened, not a summary).
 */
public interface RestoreQueryProvider {
    StringBuilder buildRestoreQuery();
}
