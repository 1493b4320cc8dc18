/*
 * Brings a view that a scroll behavior has hidden back into sight when touch exploration is
 * switched on. Mode 0 uses the bottom-view behavior and any other mode uses the general one.
 * Turning exploration off does nothing.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int mode;
    /**
     * Must be the behavior type the mode expects, or the cast fails when the callback arrives.
     */
    public final CoordinatorLayout.Behavior owner;
    public final View view;

    public TouchExplorationListener(CoordinatorLayout.Behavior coordinatorBehavior, View view, int mode) {
        this.mode = mode;
        this.owner = coordinatorBehavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        CoordinatorLayout.Behavior coordinatorBehavior = this.owner;
        View view = this.view;
        switch (this.mode) {
            case 0:
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) coordinatorBehavior;
                // Acts only when exploration is enabled and the view is currently scrolled away,
                // so a view already in sight is left alone.
                if (enabled && hideBottomViewOnScrollBehavior.isScrolledDown()) {
                    hideBottomViewOnScrollBehavior.slideUp(view);
                    return;
                }
                return;
            default:
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) coordinatorBehavior;
                // Follows the same rule as mode 0, using the scrolled-out state and slideIn.
                if (enabled && hideViewOnScrollBehavior.isScrolledOut()) {
                    hideViewOnScrollBehavior.slideIn(view);
                    return;
                }
                return;
        }
    }
}
