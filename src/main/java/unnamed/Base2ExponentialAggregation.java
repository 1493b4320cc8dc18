/*
 * Acts as one shared OpenTelemetry aggregation instance that also works as an instrument filter,
 * accepting only specs whose type ordinal is 0 or 2.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.Aggregation;

public final class Base2ExponentialAggregation implements Aggregation, ItemFilter2 {

    public static final Base2ExponentialAggregation INSTANCE = new Base2ExponentialAggregation();

    @Override
    public final boolean accept(InstrumentSpec spec) {
        int ordinal = spec.type.ordinal();
        // The check uses ordinals, so reordering the type enum changes which instruments pass.
        return ordinal == 0 || ordinal == 2;
    }

    @Override
    public final String toString() {
        return "Base2ExponentialHistogramAggregation{maxBuckets=160,maxScale=20}";
    }
}
