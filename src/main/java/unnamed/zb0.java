package unnamed;

/**
 * ConstraintLayout's BasicMeasure.Measurer (obfuscated): b measures the widget as the Measure
 * asks and writes the result into it.
 */
public interface zb0 {
    void b(kc0 widget, lr measure);
}
