package unnamed;

import android.view.View;

/**
 * What a confirmed single tap does; kind 15 clicks the tapped view, so its click listener runs.
 */
public final class SingleTapRunnable implements Runnable {
    public final int kind;
    public final View view;

    public SingleTapRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.performClick();
    }
}
