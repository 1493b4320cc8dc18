package unnamed;

import java.util.List;

/**
 * Measures a layout's children under constraints and sizes the layout (Compose MeasurePolicy).
 */
public interface MeasureRule {
    MeasureOutcome measure(NestedScrollState scope, List measurables, long constraints);
}
