package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;

/**
 * Button listener of the weather configuration screen. Mode 0 is the current-location button:
 * it starts a coordinate lookup, asking for the location permission first when neither fine nor
 * coarse location is granted. Mode 1 is the save button: it verifies the entered location with
 * the weather service, asking for the readings the configured widget type shows (UV index, air
 * quality or astronomy); the verified choice is saved by WeatherConfigListener.
 */
public final class WeatherClickListener implements View.OnClickListener {
    public final WeatherConfigActivity activity;
    public final int mode;

    public WeatherClickListener(WeatherConfigActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            long requestId = activity.locationInput.beginCoordinateRequest();
            if (requestId == -1) {
                return;
            }
            activity.lastRequestId = requestId;
            if (PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                activity.requestCoordinates(requestId);
            } else {
                activity.permissionLauncher.launch(new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                });
            }
            return;
        }
        int type = activity.widgetType;
        // 34/35 UV, 36/37 air quality; the moon widgets (phase 10/11, times 47/48, rise 42,
        // set 43) read the astronomy block.
        boolean requireUvIndex = type == 34 || type == 35;
        boolean requireAirQuality = type == 36 || type == 37;
        boolean requireAstronomy = type == 10 || type == 11 || type == 42 || type == 43
                || type == 47 || type == 48;
        activity.locationInput.verify(requireUvIndex, requireAstronomy, requireAirQuality,
                new WeatherConfigListener(activity));
    }
}
