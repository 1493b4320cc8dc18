package unnamed;

/** Receiver (the unit's companion) of the references that build a measurement from a number. */
public final class MeasureFactory {

    /** The measurement of the given amount in the unit's base unit. */
    public static DoubleMeasure fromValue(double value) {
        return new DoubleMeasure(value);
    }
}
