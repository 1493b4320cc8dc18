/*
 * Measures elapsed time from a Ticker, accumulating nanoseconds, and formats the total with a unit
 * chosen by its size. start records a ticker reading, and toString adds the live span while
 * running.
 */
package unnamed;

import com.google.common.base.Ticker;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class Stopwatch {
    public final Ticker ticker;
    public boolean running;
    public long startNanos;
    public long accumulatedNanos;

    public Stopwatch(Ticker ticker) {
        if (ticker == null) {
            ThrowingHelpers.parameterIsNull("ticker");
            // throw null guarantees an exception even if the helper returns normally.
            throw null;
        }
        this.ticker = ticker;
    }

    public final void start() {
        if (this.running) {
            String msg = "This stopwatch is already running.";
            // Starting twice is reported as a state error and leaves startNanos unchanged.
            Preconditions.stateError(msg);
        } else {
            this.running = true;
            this.startNanos = this.ticker.read();
        }
    }

    @Override
    public final String toString() {
        String str;
        // While running, elapsed is accumulated time plus the span since startNanos; otherwise it
        // is accumulatedNanos alone.
        long elapsed = this.running ? ((this.accumulatedNanos + this.ticker.read()) - this.startNanos) : this.accumulatedNanos;
        // pick the largest unit that still yields a value of at least one
        TimeUnit unit = (elapsed / 86400000000000L > 0 ? TimeUnit.DAYS : (elapsed / 3600000000000L > 0 ? TimeUnit.HOURS : (elapsed / 60000000000L > 0 ? TimeUnit.MINUTES : (elapsed / 1000000000 > 0 ? TimeUnit.SECONDS : (elapsed / 1000000 > 0 ? TimeUnit.MILLISECONDS : (elapsed / 1000 > 0 ? TimeUnit.MICROSECONDS : TimeUnit.NANOSECONDS))))));
        // Four significant digits in the chosen unit; e.g. 1,500,000,000 ns picks SECONDS and
        // prints "1.500 s", while 999 ns prints "999.0 ns".
        String formatted = String.format(Locale.ROOT, "%.4g", new Object[]{elapsed / ((double) TimeUnit.NANOSECONDS.convert(1, unit))});
        switch (unit) {
            case DAYS:
                str = "d";
                break;
            case HOURS:
                str = "h";
                break;
            case MINUTES:
                str = "min";
                break;
            case SECONDS:
                str = "s";
                break;
            case MILLISECONDS:
                str = "ms";
                break;
            case MICROSECONDS:
                str = "\u03bcs";
                break;
            case NANOSECONDS:
                str = "ns";
                break;
            default:
                throw new AssertionError();
        }
        return formatted + " " + str;
    }
}
