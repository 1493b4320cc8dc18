package unnamed;

/**
 * ConstraintLayout's ConstraintWidgetContainer (obfuscated): the root widget, with u0 the
 * measurer of its children and v0 set when it lays out right to left.
 */
public class ConstraintLayoutWidgetContainer extends ConstraintLayoutWidget {
    public BasicMeasurer u0;
    public boolean v0;
}
