/*
 * Builder for an OpenTelemetry instrument whose type is fixed at construction: kind 1 gives an
 * up-down counter and any other kind gives a gauge. The description and unit setters write into
 * the InstrumentSpec and return this for chaining. build turns the spec into an instrument, and
 * toLongBuilder copies the spec's fields into a LongMetricBuilder.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.InstrumentType;

public class MetricBuilder implements BuildableInstrument, DescribableInstrumentBuilder {
    public final int kind;
    public final InstrumentSpec metric;

    public MetricBuilder(MeterState sharedState, String name, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.metric =  new InstrumentSpec(name, InstrumentType.UP_DOWN_COUNTER, 1, sharedState);
                return;
            default:
                this.metric = new InstrumentSpec(name, InstrumentType.GAUGE, 2, sharedState);
                return;
        }
    }


    @Override
    public DescribableInstrumentBuilder setDescription(String description) {
        this.metric.description = description;
        return this;
    }

    @Override
    public DescribableInstrumentBuilder setUnit(String unit) {
        this.metric.unit = unit;
        return this;
    }

    @Override
    public MetricInstrument build() {
        AutoCloseFallback fallback = new AutoCloseFallback(0);
        return (MetricInstrument) this.metric.buildInstrument(fallback);
    }

    @Override
    public LongInstrumentBuilder toLongBuilder() {
        // Name, description, unit and advice are read as they are at this moment, so a description
        // or unit set on this builder afterwards does not reach the returned long builder.
        InstrumentSpec spec = this.metric;
        MeterState sharedState = (MeterState) spec.sharedState;
        String name = spec.name;
        String description = spec.description;
        String unit = spec.unit;
        ChipStateHolder advice = (ChipStateHolder) spec.advice;
        return new LongMetricBuilder(sharedState, name, description, unit, advice);
    }

    @Override
    public final String toString() {
        // Both branches produce the same text, the spec described with the runtime class's simple
        // name.
        int kind = this.kind;
        InstrumentSpec spec = this.metric;
        switch (kind) {
            case 0:
                return spec.describe(getClass().getSimpleName());
            default:
                return spec.describe(getClass().getSimpleName());
        }
    }

}
