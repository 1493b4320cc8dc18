package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Turns an aggregated long into a metric's value (Health Connect's AggregateMetric.Converter.FromLong).
 */
public interface LongTransform extends Function1 {
}
