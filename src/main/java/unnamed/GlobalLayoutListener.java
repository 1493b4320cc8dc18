package unnamed;

import android.view.ViewTreeObserver;

/**
 * Layout listeners that R8 merged; kind picks the target: 2 a spinner's dropdown popup
 * (SpinnerListPopup), which follows the spinner on each layout: it closes once the spinner is no
 * longer visible, and otherwise resizes and shows again where the spinner now is.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public GlobalLayoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 2: {
                SpinnerListPopup popup = (SpinnerListPopup) target;
                SpinnerView spinner = popup.spinner;
                if (!spinner.isAttachedToWindow() || !spinner.getGlobalVisibleRect(popup.tempRect)) {
                    popup.dismiss();
                } else {
                    popup.updateDropDownWidth();
                    popup.show();
                }
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown layout listener " + kind);
        }
    }
}
