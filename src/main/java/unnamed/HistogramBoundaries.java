package unnamed;

/**
 * A rate limiter of log lines (OpenTelemetry's RateLimiter): credits come back at creditsPerSecond
 * up to maxBalance, and each line spends one.
 */
public final class HistogramBoundaries {
    public final double creditsPerSecond;
    public final double maxBalance;
    private double balance;
    private long lastNanos = System.nanoTime();

    public HistogramBoundaries(double creditsPerSecond, double maxBalance) {
        this.creditsPerSecond = creditsPerSecond;
        this.maxBalance = maxBalance;
        this.balance = maxBalance;
    }

    /** Spends one credit if there is one; tells whether it could. */
    public synchronized boolean trySpend() {
        long now = System.nanoTime();
        balance = Math.min(maxBalance, balance + (now - lastNanos) / 1e9 * creditsPerSecond);
        lastNanos = now;
        if (balance < 1.0) {
            return false;
        }
        balance -= 1.0;
        return true;
    }
}
