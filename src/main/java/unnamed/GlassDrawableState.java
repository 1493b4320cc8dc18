/*
 * Drawable constant state that holds a shape model and a bounds rectangle. newDrawable makes a
 * ClipRectDrawable tied to this state, and the copy constructor shares the same RectF instead of
 * copying it.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.material.shape.ShapeAppearanceModel;

public final class GlassDrawableState extends ConstantStateBase {
    public final RectF bounds;

    public GlassDrawableState(GlassDrawableState other) {
        super(other);
        bounds = other.bounds;
    }

    public GlassDrawableState(ShapeAppearanceModel strategy, RectF rect) {
        super(strategy);
        bounds = rect;
    }

    @Override
    public final Drawable newDrawable() {
        ClipRectDrawable drawCarouselConstraint = new ClipRectDrawable(this);
        drawCarouselConstraint.state = this;
        drawCarouselConstraint.invalidateSelf();
        return drawCarouselConstraint;
    }
}
