/*
 * Routes a captured event to one of two targets chosen by mode. In handle, both modes mark the
 * overlay handled first. Mode 0 then clicks the target View, and any other mode opens the blur
 * configuration on the MainActivity. release does nothing for mode 0. For other modes it clears
 * the activity's pendingUpdate only if that field still holds the released overlay.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.renroza.liquidglass.widgets.MainActivity;

public final class ActivityStateAction extends DatabaseQueries {
    public final KeyEvent.Callback target;
    // 0: target is a View to click; otherwise target is the MainActivity
    public final int mode;

    public ActivityStateAction(KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.target = view;
    }

    private void ignore(CaptureOverlay overlay) {}

    @Override
    public void handle(CaptureOverlay overlay) {
        switch (mode) {
            case 0:
                overlay.setHandled(true);

                ((View) target).performClick();
                break;
            default:
                overlay.setHandled(true);
                MainActivity activity = (MainActivity) target;
                activity.openBlurConfig();
        }

    }

    @Override
    public void release(CaptureOverlay overlay) {
        switch (mode) {
            case 0:
                break;
            default:
                MainActivity activity = (MainActivity) target;
                // The identity check leaves a newer pending overlay in place when an older one is
                // released.
                if (activity.pendingUpdate == overlay) {
                    activity.pendingUpdate = null;
                }
                break;

        }
    }
}
