package unnamed;

import java.util.List;

/**
 * Measures a layout's children (MeasurableScope items) under constraints and sizes the layout
 * (Compose MeasurePolicy, as row and column policies implement it).
 */
public interface MeasurePolicy {
    MeasureResult measureChildren(MeasureScope scope, List measurables, long constraints);
}
