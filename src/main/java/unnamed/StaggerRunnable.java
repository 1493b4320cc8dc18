package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.helper.AnimationUtils;

import java.util.List;

/**
 * Posted by AnimationUtils.applyStaggeredEntryAnimation: kind 0 starts the staggered entry of the
 * views (each staggerDelay ms after the one before). No other kind exists.
 */
public final class StaggerRunnable implements Runnable {
    public final List<View> views;
    public final long staggerDelay;
    public final int kind;

    public StaggerRunnable(List<View> views, long staggerDelay, int kind) {
        this.views = views;
        this.staggerDelay = staggerDelay;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AnimationUtils.startStaggeredEntry(views, staggerDelay);
                return;
            default:
                throw new IllegalStateException("Unknown StaggerRunnable kind " + kind);
        }
    }
}
