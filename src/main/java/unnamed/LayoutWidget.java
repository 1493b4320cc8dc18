package unnamed;

/**
 * A widget of ConstraintLayout's solver (its ConstraintWidget): parent is the container,
 * horizontalRun and verticalRun resolve its position along each axis, x and y hold the result.
 */
public class LayoutWidget {
    public LayoutWidget parent;
    public RunBase horizontalRun;
    public RunBase verticalRun;
    public int x;
    public int y;
}
