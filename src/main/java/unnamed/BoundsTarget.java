package unnamed;

/**
 * Told of the system-bar insets that a ScrimController tracks (androidx.core's
 * SystemBarStateMonitor callback as a holder): innerBounds are the visible insets, outerBounds
 * those that hidden bars would take too; refresh applies them.
 */
public abstract class BoundsTarget {
    public InsetsBounds innerBounds = InsetsBounds.EMPTY;
    public InsetsBounds outerBounds = InsetsBounds.EMPTY;

    public abstract void refresh();
}
