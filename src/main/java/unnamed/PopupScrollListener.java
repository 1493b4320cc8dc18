/*
 * Scroll listener for a drop-down popup's list that runs the pending resize as soon as the user
 * starts dragging the list.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
    public final DropDownPopup popup;

    public PopupScrollListener(DropDownPopup dropDownPopup) {
        this.popup = dropDownPopup;
    }

    /**
     * Scroll positions are not used; only changes of scroll state matter.
     */
    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        DropdownRunnable dropdownRunnable;
        PopupWindow popupWindow;
        // Acts only when a touch scroll begins, the popup's input method mode is not
        // INPUT_METHOD_NOT_NEEDED, and it has a content view; fling and idle states do nothing.
        DropDownPopup dropDownPopup = this.popup;
        dropdownRunnable = dropDownPopup.mResizePopupRunnable;
        popupWindow = dropDownPopup.mPopup;
        // The pending resize is dropped from the handler and run now, so it runs once at this
        // point.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && popupWindow.getInputMethodMode() != PopupWindow.INPUT_METHOD_NOT_NEEDED && popupWindow.getContentView() != null) {
            dropDownPopup.mHandler.removeCallbacks(dropdownRunnable);
            dropdownRunnable.run();
        }
    }
}
