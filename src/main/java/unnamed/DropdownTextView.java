package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Material's dropdown text field (MaterialAutoCompleteTextView) as its item adapter,
 * TintedArrayAdapter, reads it: the color and ripple of the item matching the text (0 and null for
 * none), and the state set that shows an item's focus ring (selected, as the list marks the item
 * that keys move to).
 */
public class DropdownTextView extends AppCompatAutoCompleteTextView {
    public int selectedItemColor;
    public ColorStateList rippleColor;
    public final int[] focusState = {android.R.attr.state_selected};

    public DropdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
