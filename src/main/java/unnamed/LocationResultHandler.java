/*
 * Handles both outcomes of a location request for the world clock screen. A non-null location is
 * handed to the screen's executor as a DispatchTask with code 13. A null location or a failure
 * hides the progress bar and shows a short toast.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;

public final class LocationResultHandler implements OnSuccessListener, OnFailureListener {

    public final WorldClockConfigActivity2R activity;

    public final ProgressBar progressBar;

    public LocationResultHandler(WorldClockConfigActivity2R activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(Object p1) {
        Location location = (Location) p1;
        WorldClockConfigActivity2R activity2 = this.activity;
        // A success can still carry a null location; that case gets the same bar-hiding and toast
        // as a failure.
        if (location != null) {
            // The progress bar is left visible on this path.
            activity2.executor.execute(new DispatchTask(13, activity2, location));
        } else {
            String[] entries = WorldClockConfigActivity2R.DEFAULT_CITY_NAMES;
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(activity2, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        String[] entries = WorldClockConfigActivity2R.DEFAULT_CITY_NAMES;
        // The bar is hidden. A null exception message is shown as "null".
        String message = ViewHelpers.setVisibilityAndBuild(this.progressBar, View.GONE, "Failed to get location: ")
                .append(e.getMessage()).toString();
        // For example, an exception with the message "timeout" shows "Failed to get location:
        // timeout".
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
    }
}
