package unnamed;

/**
 * The builder of a long-valued metric instrument, carrying over the name, description, unit and
 * advice of the double-valued builder it came from.
 */
public final class LongMetricBuilder implements LongInstrumentBuilder {
    public final InstrumentSpec metric;

    public LongMetricBuilder(MeterState sharedState, String name, String description, String unit, ChipStateHolder advice) {
        this.metric = new InstrumentSpec(name, io.opentelemetry.sdk.metrics.InstrumentType.GAUGE, 1, sharedState);
        this.metric.description = description;
        this.metric.unit = unit;
        this.metric.advice = advice;
    }
}
