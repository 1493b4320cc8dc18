package unnamed;

/**
 * The parent's edges that RecyclerView's bounds check measures children against (its
 * ViewBoundsCheck.Callback, vertical): getTopPadding is where the visible area starts and
 * getViewportHeight where it ends (the height less the bottom padding).
 */
public interface ViewportMetrics {
    int getViewportHeight();

    int getTopPadding();
}
