/*
 * One object serves the world clock setup activity as permission-result callback, location-task
 * listener, and Volley response and error listener. A granted permission leads to a location
 * request, and a found location is handed to a task on the activity's executor. Volley replies
 * either fill the city suggestion list or save the chosen location into default shared
 * preferences. Failures are reported by toast, except those from the suggestion search, which are
 * only logged.
 */
package unnamed;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind selects the behaviour only in onResponse (2 or other) and onErrorResponse (3 or other). The
 * other callbacks ignore it.
 */
public final class WorldClockLocationCallback implements ActivityResultCallback, OnSuccessListener, Response.ErrorListener, Response.Listener, OnFailureListener {
    public final int kind;

    public final WorldClockConfigActivity6 activity;

    public WorldClockLocationCallback(WorldClockConfigActivity6 activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object o) {
        // The result is cast to Boolean and unboxed, so it must be non-null.
        boolean granted = (Boolean) o;
        WorldClockConfigActivity6 activity = this.activity;
        if (granted) {
            activity.requestLocation();
            return;
        }
        Toast.makeText(activity, "Location permission denied", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(Object o) {
        Location location = (Location) o;
        WorldClockConfigActivity6 activity = this.activity;
        if (location != null) {
            // On this path the progress bar stays visible while LocationAddressTask, created with
            // kind 7, runs on the activity's executor.
            activity.executor.execute(new LocationAddressTask(7, activity, location));
            return;
        }
        // The spinner is hidden on every path that ends the request.
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Exception e) {
        WorldClockConfigActivity6 activity = this.activity;
        // The message is the prefix returned by ViewHelpers.setVisibilityAndBuild, which also
        // receives the progress bar and View.GONE, followed by the exception message; a null
        // message appends the text null.
        Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(activity.progressBar, View.GONE, "Failed to get location: ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object o) {
        WorldClockConfigActivity6 activity = this.activity;
        String response = (String) o;
        switch (this.kind) {
            default:
                try {
                    // Expects an object with a location member holding name, region and country;
                    // any missing key throws before the editor is created, so nothing is saved.
                    JSONObject location = new JSONObject(response).getJSONObject("location");
                    String name = location.getString("name");
                    String timezone = WeatherProxy.timezoneId(location);
                    String region = location.getString("region");
                    String country = location.getString("country");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putString(activity.prefKey("world_clock_location_name_4"), name);
                    editor.putString(activity.prefKey("world_clock_location_timezone_4"), timezone);
                    // For example, name Paris, region Ile-de-France and country France give the
                    // full label Paris, Ile-de-France, France.
                    editor.putString(activity.prefKey("world_clock_location_full_4"), name + ", " + region + ", " + country);
                    // apply writes in the background, so the toast and the delayed step do not
                    // wait for the disk.
                    editor.apply();
                    activity.progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "Location saved successfully", Toast.LENGTH_SHORT).show();
                    // ActivityRunnable with kind 0 runs on the main thread 500 ms later, after the
                    // toast has been shown.
                    new Handler(Looper.getMainLooper()).postDelayed(new ActivityRunnable(activity, 0), 500L);
                } catch (JSONException e) {
                    Log.e("WorldClockConfig", "Error parsing location data", e);
                    activity.progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "Error fetching location data", Toast.LENGTH_SHORT).show();
                }
                return;

            case 2:
                ArrayList results = activity.suggestions;
                try {
                    // The list is cleared only after the response parses as an array, so a
                    // malformed body keeps the old suggestions; an element missing a key stops the
                    // loop with the list partly refilled and the adapter not notified.
                    JSONArray array = new JSONArray(response);
                    results.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String region = jsonObject.getString("region");
                        String country = jsonObject.getString("country");
                        if (region.isEmpty()) {
                            region = "";
                        }
                        String entry = name + ", " + region + ", " + country;
                        // An entry whose name, region and country match an earlier one is skipped,
                        // keeping the first; contains scans the list, so each check is linear.
                        if (!results.contains(entry)) {
                            results.add(entry);
                        }
                    }
                    activity.suggestionAdapter.notifyDataSetChanged();
                    activity.progressBar.setVisibility(View.GONE);
                    // An empty result hides the suggestions card. A non-empty one does not make it visible
                    // here.
                    if (results.isEmpty()) {
                        activity.suggestionCard.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Log.e("WorldClockConfig", "JSON parsing error", e);
                    activity.progressBar.setVisibility(View.GONE);
                }
                return;

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WorldClockConfigActivity6 activity = this.activity;
        // Kind 3 marks the suggestion search, whose errors only log and hide the progress bar;
        // other kinds also show the error text in a toast.
        switch (this.kind) {
            default:
                Log.e("WorldClockConfig", "Error fetching location", error);
                Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(activity.progressBar, View.GONE, "Error fetching location: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT)
                        .show();
                return;

            case 3:
                Log.e("WorldClockConfig", "Location search error", error);
                activity.progressBar.setVisibility(View.GONE);
                return;
        }
    }
}
