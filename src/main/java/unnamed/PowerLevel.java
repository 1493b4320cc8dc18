package unnamed;

import java.util.LinkedHashMap;

/**
 * A power amount in a unit, as Health Connect's Power: ordered and compared by its value in watts,
 * with the zero of each unit (the lower bound of a sample) in minimumByUnit.
 */
public final class PowerLevel implements Comparable {
    public static final LinkedHashMap minimumByUnit;

    static {
        minimumByUnit = new LinkedHashMap();
        for (PowerUnit unit : PowerUnit.values()) {
            minimumByUnit.put(unit, new PowerLevel(0.0, unit));
        }
    }

    public final double value;
    public final PowerUnit unit;

    public PowerLevel(double value, PowerUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public double inWatts() {
        return value * unit.wattsPerUnit();
    }

    @Override
    public int compareTo(Object obj) {
        PowerLevel other = (PowerLevel) obj;
        if (unit == other.unit) {
            return Double.compare(value, other.value);
        }
        return Double.compare(inWatts(), other.inWatts());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PowerLevel)) {
            return false;
        }
        PowerLevel other = (PowerLevel) obj;
        return unit == other.unit ? value == other.value : inWatts() == other.inWatts();
    }

    @Override
    public int hashCode() {
        return Double.hashCode(inWatts());
    }

    @Override
    public String toString() {
        return value + " " + unit.symbol();
    }
}
