package unnamed;

import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls a world-clock screen so that a location card comes into view, once the focus change that
 * asked for it has been laid out. kind only names the screen: 0 WorldClockConfigActivity4, 1
 * WorldClockConfigActivity4R; both scroll the same way.
 */
public final class ScrollToViewRunnable implements Runnable {

    public final ScrollView scrollView;
    public final View target;
    public final int kind;

    public ScrollToViewRunnable(ScrollView scrollView, View target, int kind) {
        this.scrollView = scrollView;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        scrollView.smoothScrollTo(0, target.getTop());
    }
}
