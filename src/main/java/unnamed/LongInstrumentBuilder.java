package unnamed;

/**
 * The builder of a metric instrument that records long values.
 */
public interface LongInstrumentBuilder {
}
