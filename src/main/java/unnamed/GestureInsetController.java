package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.material.snackbar.ContentViewCallback;

/**
 * Material's BaseTransientBottomBar as the decompiled snackbar pieces extend it: a bar view
 * (snackbarView) holding the content, shown at the bottom of the parent for duration through the
 * message queue ({@link MessageQueueManager}, Material's SnackbarManager), which shows one bar at
 * a time and drives this one through managerCallback. The window insets it is given (bottom, left
 * and right) widen the bar's margins.
 */
public class GestureInsetController {
    public static final String TAG = "BaseTransientBottomBar";

    public final Context context;
    public final ViewGroup parent;
    public final ViewGroup snackbarView;
    public final ContentViewCallback contentViewCallback;
    public final MessagePresenter managerCallback;
    public int duration;
    public int bottomInset;
    public int leftInset;
    public int rightInset;
    /** The bar view again, as its show animation and gesture-inset fit see it. */
    public final AnimationModeView view;
    /** The bottom system gesture inset, and the part of it last applied to the bar's margin. */
    public int gestureInsetBottom;
    public int appliedGestureInsetBottom;
    /** The show animations: a fade with a scale from 0.8, or a slide up (Material's timings). */
    public final TimeInterpolator fadeInterpolator = new LinearInterpolator();
    public final TimeInterpolator scaleInterpolator = new LinearOutSlowInInterpolator();
    public final TimeInterpolator slideInterpolator = new FastOutSlowInInterpolator();
    public final int fadeInDuration = 150;
    public final int slideDuration = 250;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Rect originalMargins;

    public GestureInsetController(Context context, ViewGroup parent, View content, ContentViewCallback contentViewCallback) {
        if (parent == null) {
            throw new IllegalArgumentException("Transient bottom bar must have non-null parent");
        }
        if (content == null) {
            throw new IllegalArgumentException("Transient bottom bar must have non-null content");
        }
        if (contentViewCallback == null) {
            throw new IllegalArgumentException("Transient bottom bar must have non-null callback");
        }
        this.context = context;
        this.parent = parent;
        this.contentViewCallback = contentViewCallback;
        AnimationModeView bar = new AnimationModeView(context);
        bar.addView(content);
        this.snackbarView = bar;
        this.view = bar;
        this.managerCallback = new MessagePresenter() {
            @Override
            public void show() {
                mainHandler.post(GestureInsetController.this::showView);
            }

            @Override
            public void dismiss(int event) {
                mainHandler.post(GestureInsetController.this::hideView);
            }
        };
    }

    /** Dismisses the bar, shown or waiting, for event (1 for its action). */
    public void dismissWithEvent(int event) {
        MessageQueueManager.getInstance().dismiss(managerCallback, event);
    }

    /** Dismisses the bar for event (0 when it is swiped away; BaseTransientBottomBar.dispatchDismiss). */
    public void onDismiss(int event) {
        MessageQueueManager.getInstance().dismiss(managerCallback, event);
    }

    /** Applies the insets to the bar's margins, on top of the margins it was laid out with. */
    public void update() {
        ViewGroup.LayoutParams layoutParams = snackbarView.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams) || originalMargins == null) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
        margins.bottomMargin = originalMargins.bottom + bottomInset;
        margins.leftMargin = originalMargins.left + leftInset;
        margins.rightMargin = originalMargins.right + rightInset;
        snackbarView.requestLayout();
    }

    private void showView() {
        if (snackbarView.getParent() == null) {
            ViewGroup.MarginLayoutParams layoutParams;
            if (parent instanceof CoordinatorLayout) {
                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                layoutParams = params;
            } else {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            }
            originalMargins = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            parent.addView(snackbarView, layoutParams);
            update();
        }
        snackbarView.setVisibility(View.VISIBLE);
        MessageQueueManager.getInstance().onShown(managerCallback);
    }

    private void hideView() {
        parent.removeView(snackbarView);
        MessageQueueManager.getInstance().onDismissed(managerCallback);
    }
}
