package unnamed;

import io.opentelemetry.sdk.metrics.InstrumentType;

import java.util.function.BiFunction;

/**
 * What the crash reporter's OpenTelemetry metrics know of an instrument, as far as its callers
 * go: its type (OpenTelemetry's InstrumentType), which decides the aggregations that fit it
 * (Base2ExponentialAggregation takes counters and histograms). As the SDK's instrument builder it
 * also holds the instrument's name, description, unit, value type (1: long, 2: double), advice
 * and the meter's shared state, and builds the instrument.
 */
public final class InstrumentSpec {
    public final InstrumentType type;
    public String name;
    public int valueType;
    public Object sharedState;
    public String description = "";
    public String unit = "";
    public Object advice;

    public InstrumentSpec(InstrumentType type) {
        this.type = type;
    }

    public InstrumentSpec(String name, InstrumentType type, int valueType, MeterState sharedState) {
        this.name = name;
        this.type = type;
        this.valueType = valueType;
        this.sharedState = sharedState;
        this.advice = new ChipStateHolder();
    }

    /** The instrument that factory makes of this builder and the meter's shared state. */
    public Object buildInstrument(BiFunction factory) {
        return factory.apply(this, sharedState);
    }

    /** The builder as text, under the given class name. */
    public String describe(String className) {
        return className + "{descriptor={name=" + name + ", description=" + description + ", unit=" + unit + ", type=" + type + ", valueType=" + (valueType == 1 ? "LONG" : "DOUBLE") + "}}";
    }
}
