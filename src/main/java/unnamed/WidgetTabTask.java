package unnamed;

import android.view.View;

/**
 * Posted by a widget tab once its list has an adapter (kind 0): the loading shimmer stops and
 * hides, and the list shows.
 */
public final class WidgetTabTask implements Runnable {
    public final WidgetTabFragment fragment;
    public final int kind;

    public WidgetTabTask(WidgetTabFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        WidgetTabFragment tab = this.fragment;
        tab.showShimmer = false;
        if (tab.shimmerContainer != null) {
            tab.shimmerContainer.stopShimmer();
            tab.shimmerContainer.setVisibility(View.GONE);
        }
        if (tab.widgetList != null) {
            tab.widgetList.setVisibility(View.VISIBLE);
        }
    }
}
