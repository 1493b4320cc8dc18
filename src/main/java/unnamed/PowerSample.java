/*
 * Holds an instant and a power level, rejects levels outside the unit's minimum and a shared
 * maximum at construction, and compares, hashes and prints by both values.
 */
package unnamed;

import java.time.Instant;
import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;

public final class PowerSample {
    public final Instant time;
    public final PowerLevel power;

    public PowerSample(Instant time, PowerLevel power) {
        this.time = time;
        this.power = power;
        // The power must lie between the minimum for its unit and the maximum.
        LinkedHashMap minimumByUnit = PowerLevel.minimumByUnit;
        // MapsKt.getValue throws NoSuchElementException when the unit has no minimum entry, so
        // construction fails for such a unit.
        AppUtilsKt.requireNotBelow(power, (PowerLevel) MapsKt.getValue(minimumByUnit, power.unit), "power");
        AppUtilsKt.requireNotAbove(power, PowerLimits.MAXIMUM, "power");
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return other instanceof PowerSample
                && this.time.equals(((PowerSample) other).time)
                && this.power.equals(((PowerSample) other).power);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Combines both fields with the usual 31 multiplier, consistent with equals.
        return this.time.hashCode() * 31 + this.power.hashCode();
    }

    @Override
    public final String toString() {
        return "Sample(time=" + this.time + ", power=" + this.power + ")";
    }
}
