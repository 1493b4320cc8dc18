/*
 * Wraps a kilocalorie amount as an EnergyValue tagged with the kilocalories unit.
 */
package unnamed;

public final class CaloriesFactory {
    public static EnergyValue fromKilocalories(double kilocalories) {
        return new EnergyValue(kilocalories, EnergyUnit.KILOCALORIES);
    }
}
