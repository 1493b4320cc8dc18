/*
 * A length amount in a given unit. Within one unit it compares and tests equality by amount;
 * across units it uses the amount times the unit's factor. A map built at class load holds one
 * zero Quantity per unit, in enum order.
 */
package unnamed;

import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;

public final class Quantity implements Comparable {
    public final double amount;
    public final LengthUnit unit;

    public Quantity(double amount, LengthUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    @Override  // java.lang.Comparable
    public final int compareTo(Object o) {
        Quantity other = (Quantity) o;

        // Comparing within one unit skips the multiply and its rounding. Across units, 1 in a unit
        // with factor 1000 against 999 in factor 1 compares 1000.0 with 999.0 and returns 1.
        return this.unit == other.unit ? Double.compare(this.amount, other.amount) : Double.compare(this.baseValue(), other.baseValue());
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Quantity)) {
            return false;
        }

        Quantity other = (Quantity) obj;

        return this.unit == other.unit ? this.amount == other.amount : this.baseValue() == other.baseValue();
    }

    public final int hashCode() {
        // Hashing uses the base value, so quantities that are equal across units hash alike.
        return Double.hashCode(this.baseValue());
    }

    public final double baseValue() {
        return this.unit.factor() * this.amount;
    }

    public final String toString() {
        return this.amount + " " + this.unit.symbol();
    }

    public static final LinkedHashMap ZERO_BY_UNIT;

    static {
        LengthUnit[] values = LengthUnit.values();
        int capacity = MapsKt.mapCapacity(values.length);
        // The map never starts with a capacity below 16.
        LinkedHashMap linkedMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);

        for (LengthUnit unit : values) {
            linkedMap.put(unit, new Quantity(0.0, unit));
        }

        ZERO_BY_UNIT = linkedMap;
    }
}
