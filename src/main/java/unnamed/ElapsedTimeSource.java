/*
 * Reads time elapsed since boot in nanoseconds: clock type 0 uses the nanosecond clock, and any
 * other type scales milliseconds, so 1500 ms becomes 1,500,000,000.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedTimeSource extends NanoClock {

    public final int clockType;

    public ElapsedTimeSource(int clockType) {
        this.clockType = clockType;
    }

    @Override
    public final long readNanos() {
        return switch (clockType) {
            case 0 -> SystemClock.elapsedRealtimeNanos();
            default -> SystemClock.elapsedRealtime() * 1_000_000L;
        };
    }
}
