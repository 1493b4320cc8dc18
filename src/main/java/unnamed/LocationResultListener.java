package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;

/**
 * Outcome of WorldClockConfigActivity3R's last-known-location request. A position is turned into a
 * place name off the main thread (DispatchTask kind 20); no position or a failure hides the spinner
 * and says so.
 */
public final class LocationResultListener implements OnSuccessListener, OnFailureListener {

    public final WorldClockConfigActivity3R activity;
    public final ProgressBar progressBar;

    public LocationResultListener(WorldClockConfigActivity3R activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(Object result) {
        Location location = (Location) result;
        if (location != null) {
            activity.executor.execute(new DispatchTask(20, activity, location));
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        String message = ViewHelpers.setVisibilityAndBuild(progressBar, View.GONE, "Failed to get location: ")
                .append(e.getMessage()).toString();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
