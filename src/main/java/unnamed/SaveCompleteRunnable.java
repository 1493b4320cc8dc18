package unnamed;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;

/**
 * Main-thread step of WorldClockConfigActivity2R. Kind 0 closes the screen after a save; any other
 * kind reports that the device position gave no address and hides the active slot's spinner.
 */
public final class SaveCompleteRunnable implements Runnable {

    public final WorldClockConfigActivity2R activity;
    public final int kind;

    public SaveCompleteRunnable(WorldClockConfigActivity2R activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            activity.finish();
            return;
        }
        activity.progressBarFor(activity.activeIndex).setVisibility(ProgressBar.GONE);
        Toast.makeText(activity, "No address found", Toast.LENGTH_SHORT).show();
    }
}
