package unnamed;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;

/**
 * Main-thread step of WorldClockConfigActivity4. Kind 0 reports that the device position gave no
 * address and hides the active slot's spinner; any other kind closes the screen after a save.
 */
public final class ShowNoLocationRunnable4 implements Runnable {

    public final WorldClockConfigActivity4 activity;
    public final int kind;

    public ShowNoLocationRunnable4(WorldClockConfigActivity4 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 0) {
            activity.finish();
            return;
        }
        activity.progressBars[activity.activeIndex].setVisibility(ProgressBar.GONE);
        Toast.makeText(activity, "No address found", Toast.LENGTH_SHORT).show();
    }
}
