/*
 * Click handler for the world clock config activity, with the action chosen by which. Value 0 asks
 * for the device location. Any other value looks up the typed location through a weather proxy
 * request.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

public final class WorldClockLocationClickListener implements View.OnClickListener {
    public final int which;
    public final WorldClockConfigActivity6 activity;

    public WorldClockLocationClickListener(WorldClockConfigActivity6 worldClockConfigActivity6, int which) {
        this.which = which;
        this.activity = worldClockConfigActivity6;
    }

    @Override
    public final void onClick(View view) {
        int i = this.which;
        WorldClockConfigActivity6 activity = this.activity;
        switch (i) {
            case 0:
                int i2 = WorldClockConfigActivity6.defaultValue;
                // If fine location is already granted, the location is fetched
                // at once. Otherwise only the permission request is launched, and nothing is
                // fetched on this click.
                if (PermissionHelper.check(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    activity.requestLocation();
                    return;
                } else {
                    activity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION", null);
                    return;
                }
            default:
                // The input is trimmed first, so whitespace-only text counts as empty and shows
                // the toast.
                String trim = WidgetHelpers.getTrimmedText(activity.locationInput);
                if (trim.isEmpty()) {
                    Toast.makeText(activity, "Please select a location", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress bar is shown before the request is queued. The two callbacks, codes
                // 4 and 5, receive the result.
                activity.progressBar.setVisibility(View.VISIBLE);
                StringRequest request = WeatherProxy.stringRequest(activity, 0, WeatherProxy.weatherUrl(trim, 1, false), new WorldClockLocationCallback(activity, 4), new WorldClockLocationCallback(activity, 5));
                // The request runs only after it is added to the activity's locationStore.
                // Building it alone sends nothing.
                activity.locationStore.add(request);
                return;
        }
    }
}
