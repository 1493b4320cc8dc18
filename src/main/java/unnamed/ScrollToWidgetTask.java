package unnamed;

import android.util.Log;

/**
 * Scrolls a widget tab's list to the widget that was asked for by name (kind 0).
 */
public final class ScrollToWidgetTask implements Runnable {
    public final WidgetTabFragment fragment;
    public final int position;
    public final String widgetName;
    public final int kind;

    public ScrollToWidgetTask(WidgetTabFragment fragment, int position, String widgetName, int kind) {
        this.fragment = fragment;
        this.position = position;
        this.widgetName = widgetName;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.widgetList == null || fragment.adapter == null || position >= fragment.adapter.getItemCount()) {
            return;
        }
        Log.d("WidgetTabFragment", "Scrolling to " + widgetName + " at " + position);
        fragment.widgetList.smoothScrollToPosition(position);
    }
}
