package unnamed;

/**
 * ConstraintLayout's BasicMeasure.Measure (obfuscated): what a measurer is asked (a and b the
 * horizontal and vertical dimension behaviours, c and d the sizes) and what it answers (e and f
 * the measured width and height, g the baseline, h whether the widget has one).
 */
public class ConstraintLayoutMeasure {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public boolean h;
}
