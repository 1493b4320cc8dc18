/*
 * Builds a SQL-style filter for notifications from the last seven days that are not dismissed,
 * opened or a summary. When the config's restore TTL filter is on, it also requires that they have
 * not expired.
 */
package unnamed;

import javax.inject.Provider;
import com.onesignal.core.internal.config.ConfigModel;

public final class NotificationQueryBuilder implements RestoreQueryProvider {
    public final Provider preferences;

    public NotificationQueryBuilder(Provider preferences, TimerStats timerStats) {
        this.preferences = preferences;
    }

    @Override
    public final StringBuilder buildRestoreQuery() {
        long now = System.currentTimeMillis() / 1000;

        final long MAX_AGE_FALLBACK = 1000 * 60 * 60 * 24 * 7; // a week
        // Times are in seconds: a week is 604800000 ms, so 604800 s is subtracted from now.
        long maxAge = now - (MAX_AGE_FALLBACK / 1000);

        String query = "created_time > " + maxAge + " AND dismissed = 0 AND opened = 0 AND is_summary = 0";
        StringBuilder query1 = new StringBuilder(query);
        ConfigModel config = (ConfigModel) preferences.get();
        if (config.getRestoreTTLFilter()) {
            query1.append(" AND expire_time > " + now);
        }
        return query1;
    }
}
