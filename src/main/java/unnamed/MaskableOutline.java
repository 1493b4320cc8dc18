/*
 * Clips a MaskableFrameLayout through its view outline when the mask is a rounded rectangle, and
 * through the compat path otherwise. The constructor installs an outline provider bound to this
 * delegate. Each updateMask call recomputes the radius and clipNeeded, then sets outline clipping
 * and requests the matching redraw or outline refresh.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class MaskableOutline extends MaskableDelegate {
    public boolean clipNeeded;
    public float cornerRadius;

    public MaskableOutline(MaskableFrameLayout maskableFrameLayout) {
        super(1);
        this.clipNeeded = false;
        this.cornerRadius = 0.0f;
        applyOutline(maskableFrameLayout);
    }

    private void applyOutline(View view) {
        view.setOutlineProvider(new MaskOutlineProvider(2, this));
    }

    @Override
    public final void updateMask(MaskableFrameLayout maskableFrameLayout) {
        // The radius is the shape's top-right corner size resolved against the mask bounds, or 0
        // when either is unset.
        float radius = (this.shapeModel == null || this.maskBounds == null) ? 0.0f : ((ShapeAppearanceModel) this.shapeModel).getTopRightCornerSize().getCornerSize((RectF) this.maskBounds);
        this.cornerRadius = radius;
        boolean roundRect = !((RectF) this.maskBounds).isEmpty() && this.shapeModel != null && ((ShapeAppearanceModel) this.shapeModel).isRoundRect((RectF) this.maskBounds);
        if (!roundRect) {
            ((RectF) this.maskBounds).isEmpty();
        }
        this.clipNeeded = roundRect;
        // Outline clipping is on exactly when the compat path is off, so only one of the two clips
        // applies at a time.
        maskableFrameLayout.setClipToOutline(usesCompatClipping() ^ true);
        if (usesCompatClipping()) {
            maskableFrameLayout.invalidate();
        } else {
            maskableFrameLayout.invalidateOutline();
        }
    }

    @Override
    public final boolean usesCompatClipping() {
        return !this.clipNeeded || forceCompatClipping;
    }
}
