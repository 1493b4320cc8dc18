package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * The window of a DropDownPopup: a plain PopupWindow built from the popup's attributes.
 */
public class ExtendedPopupWindow extends PopupWindow {

    public ExtendedPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
