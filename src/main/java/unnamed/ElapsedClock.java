/*
 * Converts the nanoseconds elapsed since a SystemClock.elapsedRealtimeNanos() reading into
 * milliseconds as a double.
 */
package unnamed;

import android.os.SystemClock;

public abstract class ElapsedClock {

    public static final int BASELINE;

    public static final double NANOS_TO_MILLIS;

    static {
        BASELINE = 0;
        NANOS_TO_MILLIS = 1.0 / Math.pow(10.0, 6.0);
    }

    public static double elapsedMillis(long startNanos) {
        // For example, 2,500,000 ns elapsed gives 2.5.
        return (SystemClock.elapsedRealtimeNanos() - startNanos) * NANOS_TO_MILLIS;
    }
}
