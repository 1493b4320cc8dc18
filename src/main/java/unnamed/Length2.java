/*
 * Represents a length as a value plus a unit, and compares lengths across units by converting each
 * one to a base value through the unit's conversionFactor. A static table, built once at class
 * load, holds one zero-valued instance per unit.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Locale;
import kotlin.collections.MapsKt;

public final class Length2 implements Comparable {
    public static final LinkedHashMap ZERO_BY_UNIT;
    public static final MassUnits UNIT_CONVERTER = new MassUnits();
    public final double value;
    public final LengthUnit unit;

    static {
        LengthUnit[] units = LengthUnit.values();
        int capacity;
        // The map is sized by mapCapacity for the number of units, but never below 16.
        LinkedHashMap zeros = new LinkedHashMap<>((capacity = MapsKt.mapCapacity(units.length)) < 16 ? 16 : capacity);
        for (LengthUnit lengthUnit : units) {
            zeros.put(lengthUnit, new Length2(0.0, lengthUnit));
        }
        ZERO_BY_UNIT = zeros;
    }

    public Length2(double value, LengthUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public final double toBaseValue() {
        return this.value * this.unit.conversionFactor();
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object object) {
        Length2 other = (Length2) object;
        // Same-unit lengths compare raw values and skip conversion; otherwise both sides convert.
        // Example: 1 in a unit with factor 1000 against 500 in a unit with factor 1 compares 1000
        // with 500 and returns a positive number.
        if (this.unit == other.unit) {
            return Double.compare(this.value, other.value);
        }
        return Double.compare(toBaseValue(), other.toBaseValue());
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Length2)) {
            return false;
        }
        Length2 length2 = (Length2) other;
        return this.unit == length2.unit ? this.value == length2.value : toBaseValue() == length2.toBaseValue();
    }

    @Override
    public final int hashCode() {
        // Hashing the base value gives equal lengths written in different units the same hash.
        return Double.hashCode(toBaseValue());
    }

    @Override
    public final String toString() {
        double d = this.value;
        String lowerCase = this.unit.name().toLowerCase(Locale.ROOT);
        return d + " " + lowerCase;
    }
}
