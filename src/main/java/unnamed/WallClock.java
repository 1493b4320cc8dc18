package unnamed;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * datatransport's wall-time clock (WallTimeClock): the time of day, in milliseconds.
 */
public class WallClock implements Clock {
    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
