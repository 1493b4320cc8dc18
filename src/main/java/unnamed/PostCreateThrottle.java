package unnamed;

import java.util.LinkedHashMap;

/**
 * Holds a time in milliseconds per session id. A session with no entry may always post, but is
 * never inside the retry window.
 */
public final class PostCreateThrottle {
    public final LinkedHashMap timestamps;
    public final oa0 configProvider;

    public PostCreateThrottle(sw1 timerStats, oa0 configProvider) {
        this.configProvider = configProvider;
        this.timestamps = new LinkedHashMap();
    }

    // False while the configured delay since the recorded time has not yet passed.
    public final boolean canPostCreate(String sessionId) {
        Long l = (Long) this.timestamps.get(sessionId);
        if (l != null) {
            return System.currentTimeMillis() - l.longValue() >= ((na0) this.configProvider.a()).getOpRepoPostCreateDelay();
        }
        return true;
    }

    // True only while the recorded time is still within the configured retry window.
    public final boolean isWithinRetryWindow(String sessionId) {
        Long l = (Long) this.timestamps.get(sessionId);
        if (l != null) {
            return System.currentTimeMillis() - l.longValue() <= ((na0) this.configProvider.a()).getOpRepoPostCreateRetryUpTo();
        }
        return false;
    }
}
