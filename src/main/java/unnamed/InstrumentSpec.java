package unnamed;

import io.opentelemetry.sdk.metrics.InstrumentType;

/**
 * What the crash reporter's OpenTelemetry metrics know of an instrument, as far as its callers
 * go: its type (OpenTelemetry's InstrumentType), which decides the aggregations that fit it
 * (Base2ExponentialAggregation takes counters and histograms).
 */
public final class InstrumentSpec {
    public final InstrumentType type;

    public InstrumentSpec(InstrumentType type) {
        this.type = type;
    }
}
