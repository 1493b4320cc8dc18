package unnamed;

/**
 * ConstraintLayout's ConstraintWidgetContainer (obfuscated): the root widget, with u0 the
 * measurer of its children and v0 set when it lays out right to left.
 */
public class lc0 extends kc0 {
    public zb0 u0;
    public boolean v0;
}
