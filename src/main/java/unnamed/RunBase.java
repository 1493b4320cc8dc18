package unnamed;

/**
 * The resolution of one widget along one axis in ConstraintLayout's dependency graph (its
 * WidgetRun): start and end are its nodes. addAnchors links them to the nodes they follow,
 * resolve reacts when one of those is resolved, updateDimensionValue writes the result back to
 * the widget, resolveTarget clears the graph, isSupported whether wrap sizes can be computed.
 */
public abstract class RunBase implements NodeListener {
    public final LayoutWidget widget;
    public final AnchorNode start = new AnchorNode(this);
    public final AnchorNode end = new AnchorNode(this);

    public RunBase(LayoutWidget widget) {
        this.widget = widget;
    }

    public abstract void addAnchors();

    public abstract boolean isSupported();

    public abstract void resolveTarget();

    public abstract void updateDimensionValue();
}
