/*
 * A value type for a goal measured as a length of time; equality and hash depend only on the
 * wrapped Duration.
 */
package unnamed;

import java.time.Duration;

public final class DurationGoal extends ResultUtils {
    public final Duration duration;

    public DurationGoal(Duration duration) {
        this.duration = duration;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DurationGoal)) {
            return false;
        }
        // Duration.equals compares seconds and nanos, so a goal of 60 seconds equals a goal of 1
        // minute.
        return this.duration.equals(((DurationGoal) obj).duration);
    }

    public final int hashCode() {
        return this.duration.hashCode();
    }

    public final String toString() {
        return "DurationGoal(duration=" + this.duration + ")";
    }
}
