package unnamed;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;

/**
 * Main-thread step of WorldClockConfigActivityR. Kind 0 closes the screen after a save; any other
 * kind reports that the device position gave no address and hides the active field's spinner.
 */
public final class ShowNoLocationRunnableR implements Runnable {

    public final WorldClockConfigActivityR activity;
    public final int kind;

    public ShowNoLocationRunnableR(WorldClockConfigActivityR activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            activity.finish();
            return;
        }
        // activeField 1 is the first field; any other value the second.
        ProgressBar bar = activity.activeField == 1 ? activity.progressBar1 : activity.progressBar2;
        bar.setVisibility(ProgressBar.GONE);
        Toast.makeText(activity, "No address found", Toast.LENGTH_SHORT).show();
    }
}
