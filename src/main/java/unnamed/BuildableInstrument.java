package unnamed;

/**
 * A metric instrument builder that builds the instrument, or turns into the builder of its long
 * variant (OpenTelemetry's instrument builder ofLongs).
 */
public interface BuildableInstrument {
    MetricInstrument build();

    LongInstrumentBuilder toLongBuilder();
}
