package unnamed;

/**
 * ConstraintLayout's ConstraintAnchor (obfuscated): one side of a widget, with the anchor it is
 * connected to and the margin of that connection.
 */
public class FlowConstraintAnchor {
    public final ConstraintLayoutWidget owner;
    public FlowConstraintAnchor target;
    public int margin;

    public FlowConstraintAnchor(ConstraintLayoutWidget owner) {
        this.owner = owner;
    }
}
