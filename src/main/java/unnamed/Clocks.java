/*
 * Picks one shared clock when the class loads. It probes SystemClock.elapsedRealtimeNanos and
 * builds an ElapsedTimeSource with mode 0, or with mode 1 if that probe throws. It also exposes
 * the OpenTelemetry default clock.
 */
package unnamed;

import android.os.SystemClock;

public abstract class Clocks {
    public static final ComposeStateBinding CLOCK;

    static {
        ComposeStateBinding baseClock;
        try {
            SystemClock.elapsedRealtimeNanos();
            baseClock = new ElapsedTimeSource(0);
        } catch (Throwable e) {
            SystemClock.elapsedRealtime();
            baseClock = new ElapsedTimeSource(1);
        }

        CLOCK = baseClock;
    }

    /** OpenTelemetry's system clock (Clock.getDefault()), which R8 kept here too. */
    public static final io.opentelemetry.sdk.common.Clock SYSTEM = io.opentelemetry.sdk.common.Clock.getDefault();
}
