/*
 * Touch listener whose behavior depends on mode. Mode 0 serves a DropDownPopup: a press inside the
 * bounds of its showing window schedules the popup's resize runnable on the popup's handler after
 * 250 ms, and a release removes it. Any other mode forwards the event to a GestureDetector, but
 * only while the touched view is checked.
 */
package unnamed;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

public final class PopupDismissTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public PopupDismissTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0: {
                DropDownPopup popup = (DropDownPopup) target;
                DropdownRunnable resizePopupRunnable = popup.mResizePopupRunnable;
                Handler handler = popup.mHandler;
                PopupWindow popupWindow = popup.mPopup;

                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                // A press outside the window, or while it is hidden or null, schedules nothing; a
                // hit at x 0 on a 300-wide window counts, x 300 does not.
                if (action == MotionEvent.ACTION_DOWN &&
                        (popupWindow != null &&
                                popupWindow.isShowing() &&
                                x >= 0 && x < popupWindow.getWidth() &&
                                y >= 0 && y < popupWindow.getHeight())) {

                    handler.postDelayed(resizePopupRunnable, 250);

                } else if (action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(resizePopupRunnable);
                }

                // Mode 0 never consumes the event, so the view's own touch handling still runs.
                return false;
            }
            default:
                // The && short-circuits, so an unchecked view never feeds the detector and the
                // event is reported as unconsumed.
                return ((Checkable) v).isChecked()
                        && ((GestureDetector) target).onTouchEvent(event);
        }
    }
}
