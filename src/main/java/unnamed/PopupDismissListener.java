package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/**
 * When a spinner's dropdown closes, stops the layout listener that kept it in place.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final SpinnerListPopup popup;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public PopupDismissListener(SpinnerListPopup popup, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        this.popup = popup;
        this.layoutListener = layoutListener;
    }

    @Override
    public void onDismiss() {
        ViewTreeObserver observer = popup.spinner.getViewTreeObserver();
        if (observer != null) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
