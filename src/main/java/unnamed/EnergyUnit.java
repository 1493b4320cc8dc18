package unnamed;

/**
 * Units of an {@link EnergyValue}, as Health Connect's Energy.Type: each with its factor to the
 * common base unit (the calorie) and its symbol.
 */
public enum EnergyUnit {
    CALORIES(1.0, "cal"),
    KILOCALORIES(1000.0, "kcal"),
    JOULES(0.2390057361, "J"),
    KILOJOULES(239.0057361, "kJ");

    private final double perUnit;
    private final String symbol;

    EnergyUnit(double perUnit, String symbol) {
        this.perUnit = perUnit;
        this.symbol = symbol;
    }

    /** How many base units one of this unit holds. */
    public double joulesPerUnit() {
        return perUnit;
    }

    public String symbol() {
        return symbol;
    }
}
