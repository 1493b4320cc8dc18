package unnamed;

import android.view.View;

/**
 * Re-syncs a glass pane with the button it sits behind whenever the button's wrapper (kind 0) or
 * one of its children (kind 1) changes bounds. The sync is posted, and a sync still waiting is
 * dropped first.
 */
public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    public final View glass;
    public final Runnable sync;
    public final int kind;

    public ViewLayoutListener(View glass, Runnable sync, int kind) {
        this.glass = glass;
        this.sync = sync;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return;
        glass.removeCallbacks(sync);
        glass.post(sync);
    }
}
