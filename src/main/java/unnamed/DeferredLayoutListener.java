/*
 * One-shot layout listener that holds off placing a page holder into its owner's container until
 * the frame has a parent.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

public final class DeferredLayoutListener implements View.OnLayoutChangeListener {
    public final PagerAdapterHost owner;
    public final FrameLayout frame;
    public final PageHolder overlay;

    public DeferredLayoutListener(PagerAdapterHost owner, FrameLayout frame, PageHolder overlay) {
        this.owner = owner;
        this.frame = frame;
        this.overlay = overlay;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Waits until the container is attached before placing the page into it
        if (this.frame.getParent() != null) {
            // Removing itself before placing keeps later layout passes from placing the same
            // holder a second time.
            this.frame.removeOnLayoutChangeListener(this);
            this.owner.placeInContainer(this.overlay);
        }
    }
}
