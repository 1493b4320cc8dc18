/*
 * Handles the result of a location task for the world clock settings. A real location is passed to
 * a LocationAddressTask on the activity's executor. A null location or a failure hides the
 * progress bar and shows a short toast.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;

public final class LocationCallback2 implements OnFailureListener, OnSuccessListener {
    public final WorldClockConfigActivityR activity;
    public final ProgressBar progressBar;

    public LocationCallback2(WorldClockConfigActivityR activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(Object result) {
        Location location = (Location) result;
        if (location != null) {
            // The progress bar stays visible on this path, and the early return skips the
            // null-location error below.
            activity.executor.execute(new LocationAddressTask(13, activity, location));
            return;
        }
        // A successful task can still deliver a null location, so this path is needed as well as
        // onFailure.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity,
                "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Exception e) {
        // The helper hides the bar and returns a builder that already holds the prefix; an
        // exception with no message appends the text "null".
        String errorMessage = ViewHelpers.setVisibilityAndBuild(progressBar, View.GONE, "Failed to get location: ")
                .append(e.getMessage()).toString();
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
