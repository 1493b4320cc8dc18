package unnamed;

/**
 * An instrument of the crash reporter's OpenTelemetry metrics, made from its builder (spec) on the
 * meter's shared state, where it is kept.
 */
public final class MetricInstrument {
    public final InstrumentSpec spec;
    public final MeterState state;

    public MetricInstrument(InstrumentSpec spec, MeterState state) {
        this.spec = spec;
        this.state = state;
        state.instruments.add(this);
    }
}
