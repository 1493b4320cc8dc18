/*
 * Forwards to PopupWindow.getMaxAvailableHeight, so callers get the popup height available around
 * the anchor after the given y offset.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupWindowHelper2 {
    public static int maxAvailableHeight(PopupWindow window,
                                         View anchorView, int yOffset,
                                         boolean ignoreBottomDecorations) {
        return window.getMaxAvailableHeight(anchorView, yOffset, ignoreBottomDecorations);
    }

}
