package unnamed;

/** Units of a {@link DimensionValue}: the factor to the base unit and the symbol. */
public enum DimensionUnit {
    BASE(1.0, "");

    private final double factor;
    private final String symbol;

    DimensionUnit(double factor, String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    public double getFactor() {
        return factor;
    }

    public String getSymbol() {
        return symbol;
    }
}
