package unnamed;

import com.onesignal.core.internal.config.ConfigModel;
import com.onesignal.core.internal.config.ConfigModelStore;
import com.onesignal.core.internal.time.ITime;

import java.util.LinkedHashMap;

/**
 * Holds a time in milliseconds per session id. A session with no entry may always post, but is
 * never inside the retry window.
 */
public final class PostCreateThrottle {
    public final LinkedHashMap timestamps;
    public final ConfigModelStore configProvider;

    public PostCreateThrottle(ITime timerStats, ConfigModelStore configProvider) {
        this.configProvider = configProvider;
        this.timestamps = new LinkedHashMap();
    }

    // False while the configured delay since the recorded time has not yet passed.
    public final boolean canPostCreate(String sessionId) {
        Long l = (Long) this.timestamps.get(sessionId);
        if (l != null) {
            return System.currentTimeMillis() - l.longValue() >= this.configProvider.getModel().getOpRepoPostCreateDelay();
        }
        return true;
    }

    // True only while the recorded time is still within the configured retry window.
    public final boolean isWithinRetryWindow(String sessionId) {
        Long l = (Long) this.timestamps.get(sessionId);
        if (l != null) {
            return System.currentTimeMillis() - l.longValue() <= this.configProvider.getModel().getOpRepoPostCreateRetryUpTo();
        }
        return false;
    }
}
