/*
 * Immutable reading of revolutions per minute at an instant, checked on construction and compared
 * by value.
 */
package unnamed;

import java.time.Instant;

public final class Sample {
    public final Instant time;
    public final double revolutionsPerMinute;

    public Sample(double revolutionsPerMinute, Instant time) {
        this.time = time;
        this.revolutionsPerMinute = revolutionsPerMinute;

        // Both range checks on the reading, from zero up to 10000, run after the fields are
        // assigned.
        AppUtilsKt.requireNonNegative(revolutionsPerMinute, "revolutionsPerMinute");
        AppUtilsKt.requireNotAbove(revolutionsPerMinute, 10000.0, "revolutionsPerMinute");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof Sample)) return false;

        Sample sample = (Sample) other;

        // Two samples are equal only when the instant and the exact reading both match.
        return time.equals(sample.time)
               && revolutionsPerMinute == sample.revolutionsPerMinute;
    }

    @Override
    public int hashCode() {
        int result = time.hashCode();
        // Standard 31-multiplier mix of the instant's hash and the reading's hash, consistent with
        // equals.
        result = 31 * result + Double.hashCode(revolutionsPerMinute);
        return result;
    }

    @Override
    public String toString() {
        return "Sample(time=" + time +
               ", revolutionsPerMinute=" + revolutionsPerMinute + ")";
    }
}
