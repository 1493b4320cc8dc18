package unnamed;

/** Units of a {@link PowerLevel}, as Health Connect's Power.Type, with the watts in one unit. */
public enum PowerUnit {
    WATTS(1.0, "W");

    private final double wattsPerUnit;
    private final String symbol;

    PowerUnit(double wattsPerUnit, String symbol) {
        this.wattsPerUnit = wattsPerUnit;
        this.symbol = symbol;
    }

    public double wattsPerUnit() {
        return wattsPerUnit;
    }

    public String symbol() {
        return symbol;
    }
}
