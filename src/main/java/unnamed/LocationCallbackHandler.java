/*
 * Handles both outcomes of one location request for the activity. A non-null location goes to the
 * activity's executor as a DispatchTask with code 26. A null location or a failure hides the
 * progress bar and shows a short toast.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;

public final class LocationCallbackHandler implements OnSuccessListener, OnFailureListener {
    public final WorldClockConfigActivity4 activity;
    public final ProgressBar progressBar;

    public LocationCallbackHandler(WorldClockConfigActivity4 activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(Object result) {
        Location location = (Location) result;
        if (location != null) {
            // The progress bar is not touched on this path.
            this.activity.executor.execute(new DispatchTask(26, this.activity, location));
        } else {
            ProgressBar progressBar = this.progressBar;
            int[] colors = WorldClockConfigActivity4.editTextIds;
            // A null location hides the spinner and shows a short toast asking to
            // retry.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this.activity, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        int[] colors = WorldClockConfigActivity4.editTextIds;
        // hides the progress bar and starts the message text
        Toast.makeText(this.activity, ViewHelpers.setVisibilityAndBuild(this.progressBar, View.GONE, "Failed to get location: ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
    }
}
