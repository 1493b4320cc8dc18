package unnamed;

/**
 * The span (column) of a staggered grid that an item is laid out in
 * (StaggeredGridLayoutManager.Span); GlassLayoutParams holds the one its item belongs to.
 */
public final class AnchorInfo {
}
