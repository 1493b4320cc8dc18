package unnamed;

/** A measurement given by a plain number, built by the DoubleConverterFunction references. */
public final class DoubleMeasure {
    public final double value;

    public DoubleMeasure(double value) {
        this.value = value;
    }
}
