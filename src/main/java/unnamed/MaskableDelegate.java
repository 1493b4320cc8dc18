package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

import com.google.android.material.carousel.MaskableFrameLayout;

/**
 * How a carousel's MaskableFrameLayout clips its content to the mask (Material's
 * MaskableDelegate): either through the view outline or, in compat mode, by clipping the canvas.
 * The subclasses name the same two steps differently: updateMask and applyClip re-apply the clip
 * after a change; usesCompatClipping and isMasked tell whether the canvas clip is in use.
 */
public abstract class MaskableDelegate {
    public final int kind;
    public boolean forceCompatClipping;
    public boolean masked;
    /** The mask's shape appearance (a ShapeAppearanceModel), null until one is set. */
    public Object shapeModel;
    /** The mask bounds (a RectF). */
    public Object maskBounds = new RectF();
    public final Path shapePath = new Path();

    public MaskableDelegate(int kind) {
        this.kind = kind;
    }

    public boolean isMasked() {
        return masked;
    }

    public boolean usesCompatClipping() {
        return isMasked();
    }

    public void applyClip(MaskableFrameLayout maskableFrameLayout) {
        updateMask(maskableFrameLayout);
    }

    /** Clips to the outline unless compat clipping is in use, and redraws. */
    public void updateMask(MaskableFrameLayout maskableFrameLayout) {
        maskableFrameLayout.setClipToOutline(!usesCompatClipping());
        if (usesCompatClipping()) {
            maskableFrameLayout.invalidate();
        } else {
            maskableFrameLayout.invalidateOutline();
        }
    }
}
