/*
 * Serves as the Volley success and error listener and the permission-result callback for the world
 * clock configuration activity, acting on its progress bars, preferences and widgets. kind only
 * changes the error path. A successful response is always handled as location 2: the JSON location
 * object is parsed, and its name, timezone and a "name, region, country" label are stored under
 * keys built by the activity's prefKey. Both bars are then hidden, the widgets are refreshed, a
 * toast is shown and a follow-up task is posted after 500 ms. A granted permission starts a
 * current-location request.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationCallbacks implements Response.Listener, Response.ErrorListener, ActivityResultCallback {
    public final int kind;
    public final WorldClockConfigActivity activity;

    public LocationCallbacks(WorldClockConfigActivity worldClockConfigActivity, int kind) {
        this.kind = kind;
        this.activity = worldClockConfigActivity;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError error) {
        // Kind 0 hides progress bar 1 and reports location 1. Kind 2 hides both bars and any other
        // kind hides only bar 2, and both report location 2.
        int i = this.kind;
        WorldClockConfigActivity worldClockConfigActivity = this.activity;
        switch (i) {
            case 0: {
                int position = WorldClockConfigActivity.DEFAULT_POSITION;
                Log.e("WorldClockConfig", "Error fetching location 1", error);
                // ViewHelpers handles the bar's visibility and the message prefix, and the error's
                // message is appended to what it returns to build the toast text.
                Toast.makeText(worldClockConfigActivity, ViewHelpers.setVisibilityAndBuild(worldClockConfigActivity.progressBar1, View.GONE, "Error fetching location 1: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                int position = WorldClockConfigActivity.DEFAULT_POSITION;
                Log.e("WorldClockConfig", "Error fetching location 2", error);
                worldClockConfigActivity.progressBar1.setVisibility(View.GONE);
                Toast.makeText(worldClockConfigActivity, ViewHelpers.setVisibilityAndBuild(worldClockConfigActivity.progressBar2, View.GONE, "Error fetching location 2: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                int position = WorldClockConfigActivity.DEFAULT_POSITION;
                Log.e("WorldClockConfig", "Error fetching location 2", error);
                Toast.makeText(worldClockConfigActivity, ViewHelpers.setVisibilityAndBuild(worldClockConfigActivity.progressBar2, View.GONE, "Error fetching location 2: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object response) {
        final WorldClockConfigActivity worldClockConfigActivity = this.activity;
        String body = (String) response;
        int i = WorldClockConfigActivity.DEFAULT_POSITION;
        try {
            // A missing "location" object or a missing field makes getJSONObject or getString
            // throw JSONException, which sends control to the catch branch.
            JSONObject location = new JSONObject(body).getJSONObject("location");
            String name = location.getString("name");
            String timezoneId = WeatherProxy.timezoneId(location);
            String region = location.getString("region");
            String country = location.getString("country");
            // All four fields are read before the editor is created, so a parse failure writes no
            // preferences.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(worldClockConfigActivity).edit();
            editor.putString(worldClockConfigActivity.prefKey("world_clock_location2_name"), name);
            editor.putString(worldClockConfigActivity.prefKey("world_clock_location2_timezone"), timezoneId);
            // For example, name "Paris", region "Ile-de-France" and country "France" are stored as
            // "Paris, Ile-de-France, France".
            editor.putString(worldClockConfigActivity.prefKey("world_clock_location2_full"), name + ", " + region + ", " + country);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so the values are already visible when refreshWidgets runs.
            editor.apply();
            worldClockConfigActivity.progressBar1.setVisibility(View.GONE);
            worldClockConfigActivity.progressBar2.setVisibility(View.GONE);
            worldClockConfigActivity.refreshWidgets();
            Toast.makeText(worldClockConfigActivity, "Locations saved successfully", Toast.LENGTH_SHORT).show();
            // The ShowNoLocationRunnable runs on the main thread half a second after the success
            // toast.
            new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnable(worldClockConfigActivity, 0), 500L);
        } catch (JSONException e) {
            Log.e("WorldClockConfig", "Error parsing location 2 data", e);
            worldClockConfigActivity.progressBar1.setVisibility(View.GONE);
            worldClockConfigActivity.progressBar2.setVisibility(View.GONE);
            Toast.makeText(worldClockConfigActivity, "Error fetching location 2 data", Toast.LENGTH_SHORT).show();
        }
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object result) {
        // The result is cast to Boolean and unboxed, so any other result type or a null fails with
        // an exception.
        boolean granted = ((Boolean) result).booleanValue();
        int i = WorldClockConfigActivity.DEFAULT_POSITION;
        WorldClockConfigActivity worldClockConfigActivity = this.activity;
        if (granted) {
            worldClockConfigActivity.requestCurrentLocation();
        } else {
            Toast.makeText(worldClockConfigActivity, "Location permission denied", Toast.LENGTH_SHORT).show();
        }
    }
}
