package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * The constant state of a shape drawable ({@link MaterialShapeDrawable}; Material's
 * MaterialShapeDrawableState): the shape appearance it draws, shared by the drawables made from
 * it and copied into a new state when a drawable is mutated.
 */
public abstract class ConstantStateBase extends Drawable.ConstantState {
    public final ShapeAppearanceModel shapeAppearanceModel;

    public ConstantStateBase(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    public ConstantStateBase(ConstantStateBase other) {
        this.shapeAppearanceModel = other.shapeAppearanceModel;
    }

    @Override
    public int getChangingConfigurations() {
        return 0;
    }
}
