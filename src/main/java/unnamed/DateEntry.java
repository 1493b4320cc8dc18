package unnamed;

import java.util.List;

/**
 * The days a Firebase heartbeat was stored on, for one user agent (Firebase's HeartBeatResult).
 */
public final class DateEntry {
    public final String userAgent;
    public final List dates;

    public DateEntry(String userAgent, List dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }
}
