package unnamed;

import java.util.Comparator;

/**
 * Orders calendar events (TrackInfo: duration holds the start time) so that the ones starting
 * today come first, then all others, each group by start time.
 */
public final class EventTimeComparator implements Comparator<Object> {

    /** Start of today, inclusive. */
    public final long todayStart;
    /** Start of tomorrow, exclusive end of today. */
    public final long tomorrowStart;

    public EventTimeComparator(long todayStart, long tomorrowStart) {
        this.todayStart = todayStart;
        this.tomorrowStart = tomorrowStart;
    }

    @Override
    public final int compare(Object a, Object b) {
        long startA = ((TrackInfo) a).duration;
        long startB = ((TrackInfo) b).duration;
        boolean todayA = startA >= todayStart && startA < tomorrowStart;
        boolean todayB = startB >= todayStart && startB < tomorrowStart;
        if (todayA != todayB) {
            return todayA ? -1 : 1;
        }
        return Long.compare(startA, startB);
    }
}
