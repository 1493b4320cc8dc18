/*
 * Animation listener that acts only when an animation ends, choosing its action by mode: mode 0
 * handles the end of a SwipeRefreshLayout animation, mode 1 chains a scale animation on its
 * spinner, and any other mode hides the view. Start and repeat callbacks do nothing.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshAnimationListener implements Animation.AnimationListener {
    public final int mode;
    public final View view;

    private final void onMoveStart(Animation animation) {
    }

    private final void onMoveEnd(Animation animation) {
    }

    private final void onShrinkStart(Animation animation) {
    }

    private final void onShrinkEnd(Animation animation) {
    }

    private final void onResetStart(Animation animation) {
    }

    private final void onResetEnd(Animation animation) {
    }

    public RefreshAnimationListener(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        View view = this.view;
        switch (this.mode) {
            case 0:
                // With m set, J gets full alpha 255 and is started; the listener path runs only
                // when O is also set and a listener exists, and x is taken from D's top either
                // way. Without m, f is called instead.
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)view;
                if (swipeRefreshLayout.m) {
                    swipeRefreshLayout.J.setAlpha(255);
                    swipeRefreshLayout.J.start();
                    if (swipeRefreshLayout.O) {
                        RefreshListener refreshListener = swipeRefreshLayout.l;
                        if (refreshListener != null) {
                            // Pull-to-refresh path: marks the state refreshing, shows progress,
                            // records the time and starts a fetch with success and failure callbacks.
                            WallpapersFragmentState source = ((KeyedWrapper) refreshListener).source;
                            source.refreshing = true;
                            source.progressView.setVisibility(View.VISIBLE);
                            source.lastRefreshTime = System.currentTimeMillis();
                            WallpaperViewModel wallpaperViewModel = source.viewModel;
                            Log.d("WallpaperViewModel", "Refreshing data");
                            wallpaperViewModel.repository.fetchData(new DataLoadedCallback(wallpaperViewModel), new DataFailedCallback(wallpaperViewModel));
                            Log.d("WallpapersFragment", "Refreshing wallpapers via pull-to-refresh");
                        }
                    }
                    swipeRefreshLayout.x = swipeRefreshLayout.D.getTop();
                } else {
                    swipeRefreshLayout.f();
                }
                break;
            case 1:
                SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout)view;
                // A 150 ms CircleScaleAnimation is stored in L, and the spinner's
                // animationListener is cleared and its current animation stopped, so the old
                // listener is detached before the new animation starts.
                CircleScaleAnimation scaleDown = new CircleScaleAnimation(swipeRefreshLayout2, 1);
                swipeRefreshLayout2.L = scaleDown;
                scaleDown.setDuration(150L);
                SpinnerCircleView appearance = swipeRefreshLayout2.D;
                appearance.animationListener = null;
                appearance.clearAnimation();
                swipeRefreshLayout2.D.startAnimation(swipeRefreshLayout2.L);
                break;
            default:
                // Any mode other than 0 or 1 just sets the view to GONE.
                view.setVisibility(View.GONE);
        }
    }
}
