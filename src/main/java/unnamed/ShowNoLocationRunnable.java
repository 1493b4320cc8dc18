package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;

/**
 * Main-thread step of the two-field world-clock screen. Kind 0 closes the screen after a save,
 * reporting the widget as configured (the save paths set no result themselves); any other kind
 * reports that the device position gave no address and hides the active spinner.
 */
public final class ShowNoLocationRunnable implements Runnable {

    public final WorldClockConfigActivity activity;
    public final int kind;

    public ShowNoLocationRunnable(WorldClockConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId));
            activity.finish();
            return;
        }
        // activeIndex 1 is the first field; any other value the second, as in requestCurrentLocation.
        ProgressBar bar = activity.activeIndex == 1 ? activity.progressBar1 : activity.progressBar2;
        bar.setVisibility(ProgressBar.GONE);
        Toast.makeText(activity, "No address found", Toast.LENGTH_SHORT).show();
    }
}
