/*
 * Clipping delegate for a MaskableFrameLayout that installs a MaskOutlineProvider at construction.
 * When not masked, the layout clips to that outline and the outline is recomputed. When masked,
 * outline clipping is turned off and the view is only redrawn.
 */
package unnamed;

import android.view.View;

import com.google.android.material.carousel.MaskableFrameLayout;

public final class MaskOutlineDelegate extends MaskableDelegate {
    public MaskOutlineDelegate(MaskableFrameLayout maskableFrameLayout) {
        super(1);
        attachOutline(maskableFrameLayout);
    }

    private void attachOutline(View view) {
        view.setOutlineProvider(new MaskOutlineProvider(3, this));
    }

    @Override
    public final void applyClip(MaskableFrameLayout maskableFrameLayout) {
        maskableFrameLayout.setClipToOutline(!masked);
        if (masked) {
            maskableFrameLayout.invalidate();
            return;
        }
        maskableFrameLayout.invalidateOutline();
    }

    @Override
    public final boolean isMasked() {
        return this.masked;
    }
}
