/*
 * Handles clicks on the world clock configuration screen, with the action chosen by the mode fixed
 * at construction. Modes 0 and 1 mark which location field is being filled and fill it from the
 * current location, asking for fine location permission first when it is missing. Any other mode
 * saves. It checks both location fields and looks up only the changed ones through weather
 * requests on the activity's request queue. When nothing changed, it finishes at once with the
 * widget id as its result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

public final class WorldClockClickListener implements View.OnClickListener {
    public final int mode;
    public final WorldClockConfigActivityR activity;

    public WorldClockClickListener(WorldClockConfigActivityR worldClockConfigActivityR, int mode) {
        this.mode = mode;
        this.activity = worldClockConfigActivityR;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        WorldClockConfigActivityR worldClockConfigActivityR = this.activity;
        switch (i) {
            case 0:
                // The value 1 or 2 records which field the location result belongs to; it is set
                // before either branch, so the permission path also knows the target.
                worldClockConfigActivityR.activeField = 1;
                // Without the permission, the launcher asks first and the lookup waits for its
                // result.
                if (PermissionChecker.checkPermission(worldClockConfigActivityR, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    worldClockConfigActivityR.useCurrentLocation();
                    return;
                } else {
                    worldClockConfigActivityR.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION", null);
                    return;
                }
            case 1:
                worldClockConfigActivityR.activeField = 2;
                if (PermissionChecker.checkPermission(worldClockConfigActivityR, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    worldClockConfigActivityR.useCurrentLocation();
                    return;
                } else {
                    worldClockConfigActivityR.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION", null);
                    return;
                }
            default:
                String trimmedText = WidgetHelpers.getTrimmedText(worldClockConfigActivityR.location1EditText);
                String trimmedText2 = WidgetHelpers.getTrimmedText(worldClockConfigActivityR.location2EditText);
                // Both fields must be non-empty after trimming, e.g. a field holding only spaces
                // counts as empty and stops the save.
                if (trimmedText.isEmpty() || trimmedText2.isEmpty()) {
                    Toast.makeText(worldClockConfigActivityR, "Please select both locations", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each field is compared with the text last stored on the activity; only a changed
                // field needs a new lookup.
                boolean equals = trimmedText.equals(worldClockConfigActivityR.location1Text);
                boolean location2Changed = true;
                boolean equals2 = trimmedText2.equals(worldClockConfigActivityR.location2Text);
                if (equals2) {
                    location2Changed = false;
                }
                // Both progress bars are shown before branching, whichever fields will be looked
                // up.
                worldClockConfigActivityR.progressBar1.setVisibility(View.VISIBLE);
                worldClockConfigActivityR.progressBar2.setVisibility(View.VISIBLE);
                // When field 1 changed, only its request is queued here, even if field 2 changed
                // too; field 2's change flag and text go to the success callback instead.
                if (!equals) {
                    StringRequest stringRequest = WeatherProxy.stringRequest(worldClockConfigActivityR, 0, WeatherProxy.weatherUrl(trimmedText, 1, false), new WeatherLocationCallback4(worldClockConfigActivityR, location2Changed, trimmedText2, 2), new WorldClockSaveCallback(worldClockConfigActivityR, 3));
                    worldClockConfigActivityR.requestQueue.add(stringRequest);
                    return;
                }
                // Reached only when field 1 is unchanged, e.g. editing just field 2 sends a single
                // request for field 2.
                if (!equals2) {
                    StringRequest stringRequest2 = WeatherProxy.stringRequest(worldClockConfigActivityR, 0, WeatherProxy.weatherUrl(trimmedText2, 1, false), new WorldClockSaveCallback(worldClockConfigActivityR, 1), new WorldClockSaveCallback(worldClockConfigActivityR, 2));
                    worldClockConfigActivityR.requestQueue.add(stringRequest2);
                    return;
                }
                // With neither field changed, no request is made: the progress bars are hidden,
                // the widgets are refreshed and the activity returns RESULT_OK carrying its
                // appWidgetId.
                worldClockConfigActivityR.progressBar1.setVisibility(View.GONE);
                worldClockConfigActivityR.progressBar2.setVisibility(View.GONE);
                worldClockConfigActivityR.notifyWidgets();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", worldClockConfigActivityR.appWidgetId);
                worldClockConfigActivityR.setResult(Activity.RESULT_OK, intent);
                worldClockConfigActivityR.finish();
                return;
        }
    }
}
