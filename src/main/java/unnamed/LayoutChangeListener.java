package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;

/**
 * Layout changes on the glass screen. 0: the controls moved, so the preview is redrawn. 1: the
 * save button was laid out, so the sheet's reserve is updated. 2: the sheet's wrapper changed
 * size, so the sheet is relaid out. 3: the content area changed size, so the sheet and the
 * template grid are sized again for the new room (DispatchRunnable2 kind 6).
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final BlurConfigActivity activity;
    public final int kind;

    public LayoutChangeListener(BlurConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean resized = (right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop);
        BlurConfigActivity a = this.activity;
        switch (kind) {
            case 0:
                a.scheduleFrame();
                a.requestRedraw();
                return;
            case 1:
                if (resized) a.updateSheetReservedHeight();
                return;
            case 2:
                // Posted: the sheet's rows are resized, which must not happen inside this layout
                // pass.
                if (resized) view.post(new BlurConfigRefreshTask(a, 0));
                return;
            default: {
                View sheet = a.findViewById(R.id.sheet_scroll);
                if (resized && sheet != null) view.post(new DispatchRunnable2(6, a, sheet));
                return;
            }
        }
    }
}
