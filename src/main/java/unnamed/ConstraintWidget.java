package unnamed;

/**
 * A widget of the ConstraintLayout solver: its four side anchors, whether it has a baseline, its
 * visibility (8 when gone), a name for debugging, and the dependency groups it belongs to per
 * orientation (-1 when none).
 */
public class ConstraintWidget {
    public final ConstraintAnchor leftAnchor = new ConstraintAnchor(this, 2);
    public final ConstraintAnchor topAnchor = new ConstraintAnchor(this, 3);
    public final ConstraintAnchor rightAnchor = new ConstraintAnchor(this, 4);
    public final ConstraintAnchor bottomAnchor = new ConstraintAnchor(this, 5);
    public boolean hasBaseline;
    public int visibility;
    public String debugName;
    public int horizontalGroup = -1;
    public int verticalGroup = -1;
}
