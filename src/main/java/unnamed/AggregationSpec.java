package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A metric of an aggregation request (Health Connect's AggregateMetric): the key its value comes
 * back under, and transform, which turns the stored long or double into the metric's value.
 */
public final class AggregationSpec {
    public final String metricKey;
    public final Function1 transform;

    public AggregationSpec(String metricKey, Function1 transform) {
        this.metricKey = metricKey;
        this.transform = transform;
    }

    public String key() {
        return metricKey;
    }
}
