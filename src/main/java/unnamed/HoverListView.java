package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * The list of a menu popup (AppCompat's MenuPopupWindow.MenuDropDownListView): it tells its hover
 * listener when the pointer moves from one menu item to another, leaving the old item before
 * entering the new one. The list's adapter is a MenuAdapter, possibly wrapped with header views.
 */
public final class HoverListView extends DropDownListView {
    public MenuHoverListener hoverListener;
    /** The item under the pointer, or null. */
    public MenuItemImpl hoveredItem;

    public HoverListView(Context context, boolean hijackFocus) {
        super(context, hijackFocus);
    }

    public void setHoverListener(MenuHoverListener listener) {
        this.hoverListener = listener;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (hoverListener != null) {
            ListAdapter adapter = getAdapter();
            int headersCount = 0;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                headersCount = headerAdapter.getHeadersCount();
                adapter = headerAdapter.getWrappedAdapter();
            }
            MenuAdapter menuAdapter = (MenuAdapter) adapter;
            MenuItemImpl item = null;
            if (event.getAction() != MotionEvent.ACTION_HOVER_EXIT) {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION) {
                    int itemPosition = position - headersCount;
                    if (itemPosition >= 0 && itemPosition < menuAdapter.getCount()) {
                        item = menuAdapter.getItem(itemPosition);
                    }
                }
            }
            MenuItemImpl oldItem = hoveredItem;
            if (oldItem != item) {
                if (oldItem != null) {
                    hoverListener.cancelPendingAction(menuAdapter.menu, oldItem);
                }
                hoveredItem = item;
                if (item != null) {
                    hoverListener.dispatchEventAfterDelay(menuAdapter.menu, item);
                }
            }
        }
        return super.onHoverEvent(event);
    }
}
