package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable of a Material shape as the decompiled Material drawables extend it (Material's
 * MaterialShapeDrawable): it draws the shape appearance of its constant state, through Material's
 * own MaterialShapeDrawable; drawContent is the drawing step a subclass can wrap.
 */
public class MaterialShapeDrawable extends Drawable {
    public ConstantStateBase drawableState;
    public final com.google.android.material.shape.MaterialShapeDrawable shape;

    public MaterialShapeDrawable(ConstantStateBase drawableState) {
        this.drawableState = drawableState;
        this.shape = new com.google.android.material.shape.MaterialShapeDrawable(drawableState.shapeAppearanceModel);
    }

    /** Draws the shape within the bounds. */
    public void drawContent(Canvas canvas) {
        shape.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        shape.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        shape.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shape.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return shape.getOpacity();
    }

    @Override
    public ConstantState getConstantState() {
        return drawableState;
    }
}
