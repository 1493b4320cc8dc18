package unnamed;

/**
 * Receiver (the unit's companion) of the function references that turn a number into a
 * {@link DoubleMeasure}.
 */
public final class DoubleMeasureFactory {
}
