/*
 * Runs one of two UI actions on a world clock configuration activity, picked by the action code
 * given at construction. Code 0 hides the current progress bar and shows a toast. Every other code
 * closes the activity.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;

public final class AddressLookupRunnable implements Runnable {

    public final int action;
    public final WorldClockConfigActivity4R activity;

    public AddressLookupRunnable(WorldClockConfigActivity4R activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        WorldClockConfigActivity4R activity = this.activity;
        // Any value other than 0 falls to the default branch, so 1, 2 or -5 all finish the
        // activity.
        switch (this.action) {
            case 0:
                // Hides only the progress bar at currentIndex.
                activity.progressBars[activity.currentIndex].setVisibility(View.GONE);
                Toast.makeText(activity, "No address found", Toast.LENGTH_SHORT).show();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
