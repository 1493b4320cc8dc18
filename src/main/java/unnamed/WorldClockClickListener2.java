/*
 * Click handler for WorldClockConfigActivity that runs one of three actions, chosen by type. Types
 * 0 and 1 record which location slot (1 or 2) is being filled. They then request the current
 * location at once if fine location is already granted, or ask for the permission through the
 * activity's launcher. Any other type checks that both location texts are filled in and queues at
 * most one weather lookup, for the first location whose text differs from its stored full name;
 * the queued callbacks carry the work on from there.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

public final class WorldClockClickListener2   implements View.OnClickListener {
    public final int type;
    public final WorldClockConfigActivity activity;

    public WorldClockClickListener2(WorldClockConfigActivity worldClockConfigActivity, int type) {
        this.type = type;
        this.activity = worldClockConfigActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        WorldClockConfigActivity worldClockConfigActivity = this.activity;
        switch (i) {
            case 0:
                // activeIndex is set before the permission check, so it is already in place
                // whichever path runs next.
                worldClockConfigActivity.activeIndex = 1;
                if (PermissionChecker.checkPermission(worldClockConfigActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    worldClockConfigActivity.requestCurrentLocation();
                    break;
                } else {
                    // The second argument to launch is null, so no launch options are passed with
                    // the permission request.
                    worldClockConfigActivity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION", null);
                    break;
                }
            case 1:
                worldClockConfigActivity.activeIndex = 2;
                if (PermissionChecker.checkPermission(worldClockConfigActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    worldClockConfigActivity.requestCurrentLocation();
                    break;
                } else {
                    worldClockConfigActivity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION", null);
                    break;
                }
            default:
                String trimmedText = WidgetHelpers.getTrimmedText(worldClockConfigActivity.location1Edit);
                String trimmedText2 = WidgetHelpers.getTrimmedText(worldClockConfigActivity.location2Edit);
                // If either text is empty, a toast shows and no request or spinner is started.
                if (trimmedText.isEmpty() || trimmedText2.isEmpty()) {
                    Toast.makeText(worldClockConfigActivity, "Please select both locations", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // location2Changed is worked out here and handed to the location-1 callback
                    // together with the second text. The else-if below is reached only when
                    // location 1 is unchanged, so that branch fetches location 2 alone.
                    boolean location2Changed = !trimmedText2.equals(worldClockConfigActivity.location2Full);
                    // Both spinners show even when only one location is
                    // fetched.
                    worldClockConfigActivity.progressBar1.setVisibility(View.VISIBLE);
                    worldClockConfigActivity.progressBar2.setVisibility(View.VISIBLE);
                    if (!trimmedText.equals(worldClockConfigActivity.location1Full)) {
                        // Each click queues at most one request: location 1 if its text changed,
                        // otherwise location 2 if its text changed. For example, if only the
                        // second text was edited, the first test fails and the else-if branch
                        // queues the lookup for location 2.
                        worldClockConfigActivity.requestQueue.add(WeatherProxy.stringRequest(worldClockConfigActivity, 0, WeatherProxy.weatherUrl(trimmedText, 1, false), new WeatherLocationCallback4(worldClockConfigActivity, location2Changed, trimmedText2, 1), new LocationCallbacks(worldClockConfigActivity, 0)));
                    } else if (!trimmedText2.equals(worldClockConfigActivity.location2Full)) {
                        worldClockConfigActivity.requestQueue.add(WeatherProxy.stringRequest(worldClockConfigActivity, 0, WeatherProxy.weatherUrl(trimmedText2, 1, false), new LocationCallbacks(worldClockConfigActivity, 1), new LocationCallbacks(worldClockConfigActivity, 2)));
                    } else {
                        // Nothing changed, so the spinners are hidden again and a
                        // runnable is posted to the main thread 500 ms later.
                        worldClockConfigActivity.progressBar1.setVisibility(View.GONE);
                        worldClockConfigActivity.progressBar2.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnable(worldClockConfigActivity, 0), 500L);
                    }
                }
                break;
        }
    }
}
