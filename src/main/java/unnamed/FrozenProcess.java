/*
 * Value pair of measured and expected sleep durations in milliseconds, with field-wise equality
 * and a matching hash.
 */
package unnamed;

public final class FrozenProcess implements SleepSample {
    public final long actualSleepMs;
    public final long expectedSleepMs;

    public FrozenProcess(long actualSleepMs, long expectedSleepMs) {
        this.actualSleepMs = actualSleepMs;
        this.expectedSleepMs = expectedSleepMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FrozenProcess)) {
            return false;
        }
        FrozenProcess frozenProcess = (FrozenProcess) obj;
        return this.actualSleepMs == frozenProcess.actualSleepMs && this.expectedSleepMs == frozenProcess.expectedSleepMs;
    }

    @Override
    public final int hashCode() {
        // Combines the two longs with the usual multiplier of 31, so equal pairs hash equally; for
        // example, (0, 5) hashes to 5.
        return (Long.hashCode(this.actualSleepMs) * 31) + Long.hashCode(this.expectedSleepMs);
    }

    @Override
    public final String toString() {
        return "FrozenProcess(actualSleepMs=" + this.actualSleepMs + ", expectedSleepMs=" + this.expectedSleepMs + ")";
    }
}
