package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger that lets through at most 5 lines a minute, then 1 a minute while lines keep coming
 * (OpenTelemetry's ThrottlingLogger); the first line it holds back says so.
 */
public final class ThrottledLogger {
    public final Logger delegate;
    private final HistogramBoundaries fast = new HistogramBoundaries(5.0 / 60.0, 5.0);
    private final HistogramBoundaries throttled = new HistogramBoundaries(1.0 / 60.0, 1.0);
    private boolean throttling;

    public ThrottledLogger(Logger delegate) {
        this.delegate = delegate;
    }

    public void log(Level level, String message, Throwable throwable) {
        if (!delegate.isLoggable(level)) {
            return;
        }
        synchronized (this) {
            if (!throttling && fast.trySpend()) {
                delegate.log(level, message, throwable);
                return;
            }
            if (!throttling) {
                throttling = true;
                delegate.log(level, "Too many log messages detected. Will only log once per minute from now on.");
            }
            if (!throttled.trySpend()) {
                return;
            }
        }
        delegate.log(level, message, throwable);
    }
}
