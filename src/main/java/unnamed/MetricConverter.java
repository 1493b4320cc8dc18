package unnamed;

import androidx.health.connect.client.aggregate.AggregateMetric;

/** Converter of a long aggregate (Health Connect's longMetric): the value passes unchanged. */
public final class MetricConverter implements AggregateMetric.Converter.FromLong {
    @Override
    public Object invoke(Object value) {
        return value;
    }
}
