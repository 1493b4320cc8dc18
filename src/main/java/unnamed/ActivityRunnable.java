/*
 * Runnable that finishes a step of the world clock configuration screen it holds. Action 0 saves
 * the screen and closes it. Any other action hides the screen's progress bar and shows a short "No
 * address found" toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;

public final class ActivityRunnable implements Runnable {
    public final int action;

    public final WorldClockConfigActivity6 activity;

    public ActivityRunnable(WorldClockConfigActivity6 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void run() {
        int i = action;
        WorldClockConfigActivity6 configActivity6 = activity;
        switch (i) {
            case 0:
                int defaultValue = WorldClockConfigActivity6.defaultValue;
                configActivity6.saveAndClose();
                return;
            default:
                // The bar is hidden before the toast appears, so the screen leaves its busy state
                // on this path.
                configActivity6.progressBar.setVisibility(View.GONE);
                Toast.makeText(configActivity6, "No address found", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
