package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Turns an aggregated double into a metric's value (Health Connect's AggregateMetric.Converter.FromDouble).
 */
public interface DoubleTransform extends Function1 {
}
