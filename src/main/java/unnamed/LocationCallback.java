/*
 * Receives the result of a location request made for the world clock config activity. A location
 * is passed on to the activity's executor in a DispatchTask. A null result or a failure instead
 * hides the progress bar and shows a short toast.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;

public final class LocationCallback implements OnSuccessListener, OnFailureListener {
    public final WorldClockConfigActivity4R activity;
    public final ProgressBar progressBar;

    public LocationCallback(WorldClockConfigActivity4R worldClockConfigActivity4R, ProgressBar progressBar) {
        this.activity = worldClockConfigActivity4R;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(Object result) {
        // A null location is a success with no fix. The progress bar is hidden and the
        // user is told to retry.
        Location location = (Location) result;
        if (location != null) {
            WorldClockConfigActivity4R worldClockConfigActivity4R = this.activity;
            // On this path the progress bar stays visible; only the null and failure paths hide it
            // here.
            worldClockConfigActivity4R.executor.execute(new DispatchTask(29, worldClockConfigActivity4R, location));
        } else {
            int[] ids = WorldClockConfigActivity4R.editTextIds;
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(this.activity, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Exception exc) {
        int[] ids = WorldClockConfigActivity4R.editTextIds;
        // The helper hides the progress bar and returns a builder holding the prefix; a null
        // exception message is appended as the text null.
        StringBuilder message = ViewHelpers.setVisibilityAndBuild(this.progressBar, View.GONE, "Failed to get location: ");
        message.append(exc.getMessage());
        Toast.makeText(this.activity, message.toString(), Toast.LENGTH_SHORT).show();
    }
}
