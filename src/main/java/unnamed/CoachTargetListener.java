package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

/**
 * The configure screen's one-time coach mark over the "Update Glass" button: tapping the
 * highlighted button presses it, and the screen forgets the overlay once it is gone.
 */
public final class CoachTargetListener extends DatabaseQueries {
    public final WidgetConfigureActivity activity;
    public final View button;

    public CoachTargetListener(WidgetConfigureActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void handle(CaptureOverlay overlay) {
        overlay.setHandled(true);
        button.performClick();
    }

    @Override
    public void release(CaptureOverlay overlay) {
        if (activity.captureOverlay == overlay) {
            activity.captureOverlay = null;
        }
    }
}
