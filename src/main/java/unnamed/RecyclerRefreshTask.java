package unnamed;

import android.view.View;

/**
 * Runs a second after new wallpapers were shown (mode 1): a pull-to-refresh in progress ends and
 * its progress view hides.
 */
public final class RecyclerRefreshTask implements Runnable {
    public final WallpapersFragmentState fragment;
    public final int mode;

    public RecyclerRefreshTask(WallpapersFragmentState fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        fragment.refreshing = false;
        if (fragment.progressView != null) {
            fragment.progressView.setVisibility(View.GONE);
        }
    }
}
