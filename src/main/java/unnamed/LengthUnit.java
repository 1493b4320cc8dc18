package unnamed;

/**
 * Units of a mass value ({@link Length2}, {@link Quantity}), as Health Connect's Mass.Type: each
 * with its factor to grams and its symbol.
 */
public enum LengthUnit {
    GRAMS(1.0, "g"),
    KILOGRAMS(1000.0, "kg");

    private final double gramsPerUnit;
    private final String symbol;

    LengthUnit(double gramsPerUnit, String symbol) {
        this.gramsPerUnit = gramsPerUnit;
        this.symbol = symbol;
    }

    /** Grams in one of this unit. */
    public double conversionFactor() {
        return gramsPerUnit;
    }

    /** Same as conversionFactor. */
    public double factor() {
        return gramsPerUnit;
    }

    public String symbol() {
        return symbol;
    }
}
