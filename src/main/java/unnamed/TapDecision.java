package unnamed;

/**
 * What WidgetTapService decided for a new tap: the earlier pending tap it replaces (or null), the
 * new pending tap (null for a double tap), and whether the two form a double tap.
 */
public final class TapDecision {

    public final TapRequest previous;
    public final TapRequest current;
    public final boolean doubleTap;

    public TapDecision(TapRequest previous, TapRequest current, boolean doubleTap) {
        this.previous = previous;
        this.current = current;
        this.doubleTap = doubleTap;
    }
}
