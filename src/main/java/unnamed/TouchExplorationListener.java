package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

/**
 * One listener for two behaviour types: mode 0 expects a HideBottomViewOnScrollBehavior and any
 * other mode a HideViewOnScrollBehavior, otherwise the cast throws.
 */
public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int mode;
    public final CoordinatorBehavior owner;
    public final View view;

    public TouchExplorationListener(CoordinatorBehavior coordinatorBehavior, View view, int i) {
        this.mode = i;
        this.owner = coordinatorBehavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        int i = this.mode;
        CoordinatorBehavior coordinatorBehavior = this.owner;
        View view = this.view;
        switch (i) {
            case 0:
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) coordinatorBehavior;
                // Acts only when touch exploration turns on and j equals 1; turning it off does
                // nothing.
                if (z && hideBottomViewOnScrollBehavior.j == 1) {
                    hideBottomViewOnScrollBehavior.w(view);
                    return;
                }
                return;
            default:
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) coordinatorBehavior;
                if (z && hideViewOnScrollBehavior.j == 1) {
                    hideViewOnScrollBehavior.x(view);
                    return;
                }
                return;
        }
    }
}
