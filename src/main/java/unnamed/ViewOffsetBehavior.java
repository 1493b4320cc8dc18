/*
 * CoordinatorLayout behavior that lays out a child normally, then applies a vertical offset
 * through an OpContext helper that is kept across layouts.
 */
package unnamed;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior {
    public int pendingOffset = 0;
    public OpContext offsetHelper;

    public ViewOffsetBehavior() {}

    public ViewOffsetBehavior(int i) {}

    /**
     * Reports 0 until the first layout creates the helper.
     */
    public final int getOffset() {
        OpContext opContext = this.offsetHelper;
        if (opContext != null) {
            return opContext.topOffset;
        }
        return 0;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
        layoutChild(coordinatorLayout, view, layoutDirection);
        if (this.offsetHelper == null) {
            this.offsetHelper = new OpContext(view);
        }
        OpContext opContext = this.offsetHelper;
        View targetView = (View) opContext.target;
        // Records the new top and left before apply, so every layout refreshes the base position.
        opContext.layoutTop = targetView.getTop();
        opContext.layoutLeft = targetView.getLeft();
        this.offsetHelper.apply();
        // An offset set before the helper existed is applied once here, then cleared so later
        // layouts keep the helper's own offset.
        int offset = this.pendingOffset;
        if (offset != 0) {
            OpContext offsetHelper = this.offsetHelper;
            if (offsetHelper.topOffset != offset) {
                offsetHelper.topOffset = offset;
                offsetHelper.apply();
            }
            this.pendingOffset = 0;
        }
        return true;
    }

    /**
     * Overridable hook; by default it just lets the CoordinatorLayout lay out the child.
     */
    public void layoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
        coordinatorLayout.onLayoutChild(view, layoutDirection);
    }
}
