package unnamed;

/**
 * RecyclerView's StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem, as the span lookup sees
 * it: the adapter position of a full-span item, the direction of the gap it leaves (gapDirection;
 * 0 none) and whether it has an unwanted gap after it.
 */
public final class SpanItem {
    public int position;
    public int gapDirection;
    public boolean unwantedGap;
}
