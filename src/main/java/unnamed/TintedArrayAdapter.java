/*
 * Adapts a string array for a DropdownTextView's list, highlighting the row whose text equals the
 * owner's current text. updateColors derives two ColorStateLists from the owner's rippleColor and
 * selectedItemColor, and getView uses them to wrap the highlight in a ripple. The constructor
 * calls updateColors once, so later changes to the owner's colors need another call.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.focus.FocusRingDrawable;

public final class TintedArrayAdapter extends ArrayAdapter {
    public ColorStateList hoverColors;
    public ColorStateList pressedColors;
    public final DropdownTextView owner;

    public TintedArrayAdapter(DropdownTextView owner, Context context, int resource, String[] items) {
        super(context, resource, items);
        this.owner = owner;
        this.updateColors();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        if (itemView instanceof TextView) {
            TextView textView = (TextView) itemView;
            DropdownTextView owner = this.owner;
            // contentEquals compares characters, so the match doesn't depend on which CharSequence
            // type the row text uses.
            boolean isSelected = owner.getText().toString().contentEquals(textView.getText());
            Drawable background = null;
            if (isSelected && owner.selectedItemColor != 0) {
                background = new ColorDrawable(owner.selectedItemColor);
                // Without pressedColors, which needs a rippleColor, the row gets a plain color
                // fill and no ripple.
                if (this.pressedColors != null) {
                    background.setTintList(this.hoverColors);
                    RippleDrawable ripple = new RippleDrawable(this.pressedColors, background, null);
                    FocusRingDrawable focusRingDrawable = FocusRingDrawable.f(this.getContext(), ripple, null);
                    if (focusRingDrawable != null) {
                        focusRingDrawable.y.x = owner.focusState;
                    }
                    background = ripple;
                }
            }
            // Null when the row isn't selected or selectedItemColor is 0, which clears a highlight
            // left on a recycled convertView.
            textView.setBackground(background);
        }
        return itemView;
    }

    public final void updateColors() {
        DropdownTextView owner = this.owner;
        ColorStateList rippleColor = owner.rippleColor;
        ColorStateList colorStateList = null;
        ColorStateList pressed = null;
        if (rippleColor != null) {
            int[] pressedState = new int[]{android.R.attr.state_pressed};
            int[] defaultState = new int[0];
            // The pressed state takes the ripple's pressed color; every other state maps to 0,
            // fully transparent.
            pressed = new ColorStateList(new int[][]{pressedState, defaultState}, new int[]{rippleColor.getColorForState(pressedState, 0), 0});
        }
        this.pressedColors = pressed;
        if (owner.selectedItemColor != 0 && owner.rippleColor != null) {
            int[] hoveredState = new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed};
            int[] selectedState = new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed};
            int selectedColor = owner.rippleColor.getColorForState(selectedState, 0);
            int hoveredColor = owner.rippleColor.getColorForState(hoveredState, 0);
            int selectedComposite = ColorUtils.compositeColors(selectedColor, owner.selectedItemColor);
            int hoveredComposite = ColorUtils.compositeColors(hoveredColor, owner.selectedItemColor);
            int baseColor = owner.selectedItemColor;
            // ColorStateList uses the first matching spec, so a row both selected and hovered gets
            // selectedComposite; the empty spec matches everything else and gives plain
            // selectedItemColor.
            colorStateList = new ColorStateList(new int[][]{selectedState, hoveredState, new int[0]}, new int[]{selectedComposite, hoveredComposite, baseColor});
        }
        this.hoverColors = colorStateList;
    }
}
