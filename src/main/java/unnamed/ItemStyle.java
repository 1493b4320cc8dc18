package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.TextView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * The style of a date picker item, a day or a year (Material's CalendarItemStyle): text color,
 * shaped background with its stroke, and the insets of that background.
 */
public final class ItemStyle {
    public final Rect insets;
    public final ColorStateList textColor;
    public final ColorStateList backgroundColor;
    public final ColorStateList strokeColor;
    public final int strokeWidth;
    public final ShapeAppearanceModel itemShape;

    public ItemStyle(ColorStateList backgroundColor, ColorStateList textColor, ColorStateList strokeColor, int strokeWidth, ShapeAppearanceModel itemShape, Rect insets) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.itemShape = itemShape;
        this.insets = insets;
    }

    /** Colors the text and sets the inset shaped background, with a ripple in the text color. */
    public void applyTo(TextView view) {
        MaterialShapeDrawable background = new MaterialShapeDrawable();
        MaterialShapeDrawable mask = new MaterialShapeDrawable();
        background.setShapeAppearanceModel(this.itemShape);
        mask.setShapeAppearanceModel(this.itemShape);
        background.setFillColor(this.backgroundColor);
        background.setStroke(this.strokeWidth, this.strokeColor);
        view.setTextColor(this.textColor);
        RippleDrawable ripple = new RippleDrawable(this.textColor.withAlpha(30), background, mask);
        view.setBackground(new InsetDrawable(ripple, this.insets.left, this.insets.top, this.insets.right, this.insets.bottom));
    }
}
