/*
 * An immutable energy amount paired with a unit, which converts between units through joules.
 * ordering and hashing use joules whenever the units differ, and a static table keeps one zero
 * value per unit.
 */
package unnamed;

import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;

/** A specified amount of energy. */
public final class EnergyValue implements Comparable {
  public static final CaloriesFactory DEFAULT_CONVERTER = new CaloriesFactory();

  /**
   * Maps each EnergyUnit to a zero amount in that unit, in the enum's declaration order.
   */
  public static final LinkedHashMap byUnit;

  static {
    EnergyUnit[] entries = EnergyUnit.values();
    // Sized so that all units fit without rehashing, with a floor of 16.
    int capacity = MapsKt.mapCapacity(entries.length);
    LinkedHashMap destination = new LinkedHashMap(capacity < 16 ? 16 : capacity);
    for (EnergyUnit energyUnit : entries) {
      destination.put(energyUnit, new EnergyValue(0.0d, energyUnit));
    }
    byUnit = destination;
  }

  public final double amount;

  public final EnergyUnit unit;

  public EnergyValue(double amount, EnergyUnit energyUnit) {
    this.amount = amount;
    this.unit = energyUnit;
  }

  public final double toJoules() {
    return this.unit.joulesPerUnit() * this.amount;
  }

  public final double toKilocalories() {
    double d;
    // Kilocalorie values are returned as stored, which skips a round trip through joules and the
    // floating-point error it could add.
    if (this.unit == EnergyUnit.KILOCALORIES) {
      d = this.amount;
    } else {
      d = toJoules() / 1000;
    }
    return d;
  }

  @Override // java.lang.Comparable
  public final int compareTo(Object other) {
    EnergyValue otherEnergy = (EnergyValue) other;
    // With the same unit the raw amounts are compared directly; with different units both are
    // converted to joules first.
    if (this.unit == otherEnergy.unit) {
      return Double.compare(this.amount, otherEnergy.amount);
    }
    return Double.compare(toJoules(), otherEnergy.toJoules());
  }

  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EnergyValue)) {
      return false;
    }
    EnergyValue otherEnergy = (EnergyValue) obj;
    if (this.unit == otherEnergy.unit) {
      return this.amount == otherEnergy.amount;
    }
    return toJoules() == otherEnergy.toJoules();
  }

  /**
   * The hash is taken from joules, so values that are equal across units also hash the same.
   */
  public final int hashCode() {
    return Double.hashCode(toJoules());
  }

  public final String toString() {
    return this.amount + " " + this.unit.symbol();
  }
}
