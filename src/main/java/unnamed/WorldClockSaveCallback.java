/*
 * Handles the single world clock configuration screen's lookup of location 2 and its location
 * permission answer. A parsed lookup saves the location under widget-scoped keys, hides both
 * progress bars, calls notifyWidgets, shows a success toast, sets RESULT_OK and schedules
 * ShowNoLocationRunnableR. An error or a parse failure hides spinners and shows a toast instead,
 * without touching preferences or the activity result. A granted permission hands over to
 * useCurrentLocation on the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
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
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same class handles location lookup results through onErrorResponse and onResponse, and
 * the location permission result through onActivityResult.
 */
public final class WorldClockSaveCallback implements ActivityResultCallback, Response.ErrorListener, Response.Listener {
    public final WorldClockConfigActivityR activity;

    /**
     * One instance is built per use; step only matters when the instance is registered as an error
     * listener.
     */
    public WorldClockSaveCallback(WorldClockConfigActivityR worldClockConfigActivityR, int step) {
        this.step = step;
        this.activity = worldClockConfigActivityR;
    }

    /**
     * step only changes the messages and spinners in onErrorResponse. Step 3 reports location 1 and
     * hides progressBar1. Step 2 reports location 2 and hides both bars. Any other step reports
     * location 2 and hides progressBar2.
     */
    public final int step;

    @Override
    public void onErrorResponse(VolleyError error) {
        // If error.getMessage() returns null, StringBuilder appends the word null, so the toast
        // ends in "null".
        WorldClockConfigActivityR worldClockConfigActivityR = this.activity;
        switch (this.step) {
            case 2: {
                int invalidId = WorldClockConfigActivityR.INVALID_ID;
                Log.e("WorldClockConfig", "Error fetching location 2", error);
                // Step 2 hides progressBar1 here and progressBar2 in the call below, so both
                // spinners stop.
                worldClockConfigActivityR.progressBar1.setVisibility(View.GONE);
                // GONE is applied to progressBar2 while the toast text is built.
                Toast.makeText(worldClockConfigActivityR, ViewHelpers.setVisibilityAndBuild(worldClockConfigActivityR.progressBar2, View.GONE, "Error fetching location 2: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                int invalidId = WorldClockConfigActivityR.INVALID_ID;
                Log.e("WorldClockConfig", "Error fetching location 1", error);
                Toast.makeText(worldClockConfigActivityR, ViewHelpers.setVisibilityAndBuild(worldClockConfigActivityR.progressBar1, View.GONE, "Error fetching location 1: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                int invalidId = WorldClockConfigActivityR.INVALID_ID;
                Log.e("WorldClockConfig", "Error fetching location 2", error);
                Toast.makeText(worldClockConfigActivityR, ViewHelpers.setVisibilityAndBuild(worldClockConfigActivityR.progressBar2, View.GONE, "Error fetching location 2: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        WorldClockConfigActivityR worldClockConfigActivityR = this.activity;
        // The cast expects a String response; any other type throws ClassCastException here,
        // outside the try.
        String json = (String) response;
        int invalidId = WorldClockConfigActivityR.INVALID_ID;
        try {
            // The result is always stored as location 2, whatever the step. It writes name,
            // timezone, and "name, region, country" under the widget-scoped keys from prefKey.
            JSONObject jSONObject = new JSONObject(json).getJSONObject("location");
            String name = jSONObject.getString("name");
            String timezoneId = WeatherProxy.timezoneId(jSONObject);
            String region = jSONObject.getString("region");
            String country = jSONObject.getString("country");
            // All three strings go through one editor and are committed together by apply(), which
            // writes to disk in the background.
            SharedPreferences.Editor editorEdit = PreferenceManager.getDefaultSharedPreferences(worldClockConfigActivityR).edit();
            editorEdit.putString(worldClockConfigActivityR.prefKey("world_clock_location2_name_r"), name);
            editorEdit.putString(worldClockConfigActivityR.prefKey("world_clock_location2_timezone_r"), timezoneId);
            // For example, name Lyon, region Rhone-Alpes and country France are stored as "Lyon,
            // Rhone-Alpes, France".
            editorEdit.putString(worldClockConfigActivityR.prefKey("world_clock_location2_full_r"), name + ", " + region + ", " + country);
            editorEdit.apply();
            worldClockConfigActivityR.progressBar1.setVisibility(View.GONE);
            worldClockConfigActivityR.progressBar2.setVisibility(View.GONE);
            worldClockConfigActivityR.notifyWidgets();
            Toast.makeText(worldClockConfigActivityR, "Locations saved successfully", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("appWidgetId", worldClockConfigActivityR.appWidgetId);
            // Sets RESULT_OK with the widget id, then runs ShowNoLocationRunnableR(activity, 0) 500 ms
            // later on the main looper.
            worldClockConfigActivityR.setResult(Activity.RESULT_OK, intent);
            new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnableR(worldClockConfigActivityR, 0), 500L);
        } catch (JSONException e) {
            // A parse failure leaves preferences and the activity result untouched, so the screen
            // stays open with both spinners hidden.
            Log.e("WorldClockConfig", "Error parsing location 2 data", e);
            worldClockConfigActivityR.progressBar1.setVisibility(View.GONE);
            worldClockConfigActivityR.progressBar2.setVisibility(View.GONE);
            Toast.makeText(worldClockConfigActivityR, "Error fetching location 2 data", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(Object result) {
        // The result is unboxed from Boolean, so a null value would throw NullPointerException.
        Boolean bool = (Boolean) result;
        int invalidId = WorldClockConfigActivityR.INVALID_ID;
        boolean granted = bool;
        WorldClockConfigActivityR worldClockConfigActivityR = this.activity;
        // A denial changes no fields and only shows a toast.
        if (granted) {
            worldClockConfigActivityR.useCurrentLocation();
            return;
        }
        Toast.makeText(worldClockConfigActivityR, "Location permission denied", Toast.LENGTH_SHORT).show();
    }
}
