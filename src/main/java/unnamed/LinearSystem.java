package unnamed;

import java.util.ArrayList;

/**
 * A group of widgets that depend on each other in one orientation (the solver's WidgetGroup):
 * anchors connected to each other put their widgets in the same group.
 */
public final class LinearSystem {
    private static int nextId;

    public final int id = nextId++;
    public final int orientation;
    public final ArrayList<ConstraintWidget> widgets = new ArrayList<>();

    public LinearSystem(int orientation) {
        this.orientation = orientation;
    }

    /** Adds the widget and records the group on it; false when it was already in the group. */
    public boolean add(ConstraintWidget widget) {
        if (widgets.contains(widget)) {
            return false;
        }
        widgets.add(widget);
        if (orientation == 0) {
            widget.horizontalGroup = id;
        } else {
            widget.verticalGroup = id;
        }
        return true;
    }
}
