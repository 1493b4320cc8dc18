package unnamed;

/**
 * ConstraintLayout's BasicMeasure.Measurer (obfuscated): b measures the widget as the Measure
 * asks and writes the result into it.
 */
public interface BasicMeasurer {
    void b(ConstraintLayoutWidget widget, ConstraintLayoutMeasure measure);
}
