package unnamed;

import android.os.SystemClock;

/**
 * The datatransport clocks other than wall time, chosen by kind (0: the uptime clock, UptimeClock:
 * milliseconds since boot, sleep included).
 */
public final class ClockVariant extends WallClock {
    public final int kind;

    public ClockVariant(int kind) {
        this.kind = kind;
    }

    @Override
    public long getTime() {
        switch (kind) {
            case 0:
                return SystemClock.elapsedRealtime();
            default:
                throw new IllegalStateException("ClockVariant kind " + kind + " has no case");
        }
    }
}
