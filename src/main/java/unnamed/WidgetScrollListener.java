package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener of a widget tab's staggered grid: when scrolling stops at the top, the span
 * assignments are rebuilt, so gaps left by full-width previews close.
 */
public final class WidgetScrollListener extends RecyclerView.OnScrollListener {
    public final WidgetTabFragment fragment;

    public WidgetScrollListener(WidgetTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)
                && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).invalidateSpanAssignments();
        }
    }
}
