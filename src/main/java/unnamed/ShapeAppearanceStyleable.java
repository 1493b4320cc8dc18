package unnamed;

import com.renroza.liquidglass.widgets.R;

/**
 * Styleable attribute arrays of Material views, each sorted by attribute id as
 * obtainStyledAttributes needs; a value's index in the TypedArray is its position here.
 */
public final class ShapeAppearanceStyleable {
    private ShapeAppearanceStyleable() {
    }

    /** RadialViewGroup: materialCircleRadius. */
    public static final int[] ATTRS = {R.attr.materialCircleRadius};

    /** MaterialRadioButton: buttonTint, rippleColor, useMaterialThemeColors. */
    public static final int[] RADIO_BUTTON = {R.attr.buttonTint, R.attr.rippleColor, R.attr.useMaterialThemeColors};

    /** A shape appearance item of a state list: shapeAppearance, shapeAppearanceOverlay. */
    public static final int[] SHAPE_APPEARANCE_ATTRS = R.styleable.MaterialShape;

    /** An item of a size-change state list: widthChange. */
    public static final int[] STATE_ITEM_ATTRS = R.styleable.StateListSizeChange;
}
