/*
 * Runnable that runs one of two animations on a ColorSettingsActivity, chosen by mode. Mode 0
 * returns the save button to full scale over 100ms; any other mode plays the entrance of the
 * activity's card views.
 */
package unnamed;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;

public final class ColorSettingsAnimator implements Runnable {
    public final int mode;
    public final ColorSettingsActivity activity;

    public ColorSettingsAnimator(ColorSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.saveButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                return;
            default:
                // Staggered entrance animation for each view
                for (int i = 0; i < activity.cardViews.size(); i++) {
                    View view = activity.cardViews.get(i);
                    if (view != null) {
                        // Each card animates to opacity 1 and to its resting position and scale.
                        // The delay of i*100ms means the fourth card (i=3) starts 300ms after the
                        // first. Null entries are skipped but still use up their delay slot.
                        view.animate().alpha(1.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(500)
                                .setStartDelay(i * 100L).setInterpolator(new OvershootInterpolator(0.6f)).start();
                    }
                }
                return;
        }
    }
}
