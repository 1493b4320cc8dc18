package unnamed;

import android.view.View;

/**
 * Steps of the wallpapers tab; kind 3 runs when the loading view has faded out: it is removed
 * from the layout, and made opaque again for the next time it shows (a category tap).
 */
public final class WallpapersTask implements Runnable {
    public final WallpapersFragmentState fragment;
    public final int kind;

    public WallpapersTask(WallpapersFragmentState fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(View.GONE);
            fragment.loadingView.setAlpha(1f);
        }
    }
}
