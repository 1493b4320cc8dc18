package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
    public final DropDownPopup popup;

    public PopupScrollListener(DropDownPopup dropDownPopup) {
        this.popup = dropDownPopup;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int i) {
        DropdownRunnable dropdownRunnable;
        PopupWindow popupWindow;
        DropDownPopup dropDownPopup = this.popup;
        dropdownRunnable = dropDownPopup.mResizePopupRunnable;
        popupWindow = dropDownPopup.mPopup;
        // State 1 is a touch scroll, and mode 2 is INPUT_METHOD_NOT_NEEDED. The pending resize is
        // dropped from the handler and run now, so it runs once at this point.
        if (i == 1 && popupWindow.getInputMethodMode() != 2 && popupWindow.getContentView() != null) {
            dropDownPopup.mHandler.removeCallbacks(dropdownRunnable);
            dropdownRunnable.run();
        }
    }
}
