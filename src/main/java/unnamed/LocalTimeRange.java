/*
 * Holds a start and an end LocalDateTime as an immutable value with field-based equality and a
 * matching hash.
 */
package unnamed;

import java.time.LocalDateTime;

public final class LocalTimeRange implements TimeSpan {
    public final LocalDateTime startTime;
    public final LocalDateTime endTime;

    public LocalTimeRange(LocalDateTime start, LocalDateTime endTime) {
        this.startTime = start;
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LocalTimeRange) {
                LocalTimeRange other = (LocalTimeRange) obj;
                // Both fields are dereferenced without null checks, so a null start or end makes
                // equals throw NullPointerException.
                if (startTime.equals(other.startTime) && endTime.equals(other.endTime)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares as 31 * start + end, so equal ranges hash
        // alike.
        return endTime.hashCode() + (startTime.hashCode() * 31);
    }

    @Override
    public String toString() {
        return "LocalTimeRange(startTime="
                + this.startTime
                + ", endTime="
                + this.endTime
                + ")";
    }
}
