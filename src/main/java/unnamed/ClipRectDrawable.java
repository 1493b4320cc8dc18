/*
 * Draws a shape drawable with an optional rectangle cut out of it. setClipBounds stores the
 * rectangle in the GlassDrawableState and invalidates, and drawContent clips that area out before
 * the parent draws. mutate swaps in a new GlassDrawableState built from the current one.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class ClipRectDrawable extends MaterialShapeDrawable {
    public static final int DEFAULT_VALUE = 0;
    public GlassDrawableState state;
    public ClipRectDrawable(ConstantStateBase drawableState) {
        super(drawableState);
        this.state = (GlassDrawableState) drawableState;
    }

    public final void setClipBounds(float left, float top, float right, float bottom) {
        // Invalidates only when a coordinate actually changes, so repeated calls with the same
        // rectangle cause no redraw.
        if (left != this.state.bounds.left || top != this.state.bounds.top || right != this.state.bounds.right
                || bottom != this.state.bounds.bottom) {
            this.state.bounds.set(left, top, right, bottom);
            this.invalidateSelf();
        }
    }
    @Override
    public final void drawContent(Canvas canvas) {
        // An empty rectangle means nothing is cut out, so the parent draws unclipped.
        if (this.state.bounds.isEmpty()) {
            super.drawContent(canvas);
        } else {
            canvas.save();
            canvas.clipOutRect(this.state.bounds);
            super.drawContent(canvas);
            canvas.restore();
        }
    }
    @Override
    public final Drawable mutate() {
        this.state = new GlassDrawableState(this.state);
        return this;
    }
}
