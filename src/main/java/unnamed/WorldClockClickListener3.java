/*
 * Handles clicks on the world clock configuration screen. kind 0 gets the current location, first
 * asking for the fine location permission if it hasn't been granted. Any other kind checks the
 * typed location, shows a progress bar and queues a weather request built from that text.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

public final class WorldClockClickListener3 implements View.OnClickListener {
    public final int kind;
    public final WorldClockConfigActivity5 configActivity;

    public WorldClockClickListener3(WorldClockConfigActivity5 activity, int kind) {
        this.kind = kind;
        this.configActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        WorldClockConfigActivity5 activity = this.configActivity;
        switch (this.kind) {
            case 0:
                int defaultValue = WorldClockConfigActivity5.defaultValue;
                // Without the permission, the launcher asks the user first.
                if (PermissionHelper.check(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    // The permission is already granted, so the location is requested straight
                    // away and no dialog appears.
                    activity.requestLocation();
                    return;
                } else {
                    activity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION", null);
                    return;
                }
            default:
                // Whitespace is trimmed first, so input of only spaces counts as empty and gets
                // the toast.
                String textTrimmed = WidgetHelpers.getTrimmedText(activity.locationInput);
                if (textTrimmed.isEmpty()) {
                    Toast.makeText(activity, "Please select a location", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner shows before the request is queued.
                activity.progressBar.setVisibility(View.VISIBLE);
                WorldClockLocationCallbacks worldClockLocationCallbacks = new WorldClockLocationCallbacks(activity, 6);
                // The trimmed text goes into a weather URL. The request and two callback objects,
                // kinds 6 and 1, are added to locationStore, which sends the request and later
                // delivers the outcome through those callbacks.
                activity.locationStore.add(WeatherProxy.stringRequest(activity, 0, WeatherProxy.weatherUrl(textTrimmed, 1, false), worldClockLocationCallbacks, new WorldClockLocationCallbacks(activity, 1)));
                return;
        }
    }
}
