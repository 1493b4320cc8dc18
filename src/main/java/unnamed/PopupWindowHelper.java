/*
 * Static helper that sets whether a PopupWindow is touch-modal.
 */
package unnamed;

import android.widget.PopupWindow;

public abstract class PopupWindowHelper {
    public static void setModal(PopupWindow popupWindow, boolean z) {
        popupWindow.setTouchModal(z);
    }
}
