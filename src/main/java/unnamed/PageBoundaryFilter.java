package unnamed;

import java.util.function.Predicate;

/**
 * Filters WidgetPlacementTracker.pageBoundaries (settled scroll positions). kind 0 drops positions
 * below the minimum page width, which no page edge can be; kind 1 drops positions that do not lie
 * within 6 px of 1 to 12 whole pages of the known page width.
 */
public final class PageBoundaryFilter implements Predicate<Integer> {
    public final int kind;

    public PageBoundaryFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Integer position) {
        if (kind == 0) {
            return position < WidgetPlacementTracker.minPageWidth;
        }
        int width = WidgetPlacementTracker.pageWidth;
        if (width <= 0) return false;
        int pages = Math.round((float) position / width);
        if (pages < 1 || pages > 12) return true;
        return Math.abs(position - pages * (float) width) > 6f;
    }
}
