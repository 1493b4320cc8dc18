/*
 * A drop-down popup whose list reports hover events back to it, forwarding them to menuListener
 * when one is set and dropping them otherwise. createDropDownListView makes that link by giving
 * each new HoverListView this popup as its hover listener.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class OverflowMenuView extends DropDownPopup implements MenuHoverListener {
    public DispatchHolder menuListener;

    public OverflowMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void dispatchEventAfterDelay(MenuBuilder menu, MenuItemImpl item) {
        // Read into a local once, so the null check and the call use the same listener.
        DispatchHolder listener = menuListener;
        if (listener != null) {
            listener.dispatchEventAfterDelay(menu, item);
        }
    }

    @Override
    public final void cancelPendingAction(MenuBuilder menu, MenuItem item) {
        DispatchHolder listener = menuListener;
        if (listener != null) {
            listener.cancelPendingAction(menu, item);
        }
    }

    @Override
    public final DropDownListView createDropDownListView(Context context, boolean hijackFocus) {
        HoverListView view = new HoverListView(context, hijackFocus);
        view.setHoverListener(this);
        return view;
    }
}
