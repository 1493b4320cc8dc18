/*
 * Callbacks for the location flow of a world clock settings screen: the permission result, the
 * device location, and Volley responses and errors for location search and lookup. A granted
 * permission asks the activity for a location, and a found location goes to a background task on
 * the activity's executor. Search responses refill the suggestion list. A lookup response saves
 * the name, time zone and full label to default shared preferences, then posts a follow-up task to
 * the main thread half a second later. Each failure is logged, shown as a toast, or both.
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
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves several callback roles. onErrorResponse branches on mode 1 and onResponse on
 * mode 2, with every other mode taking the default branch; the other callbacks ignore mode.
 */
public final class WorldClockLocationCallbacks implements ActivityResultCallback, Response.Listener, Response.ErrorListener, OnSuccessListener, OnFailureListener {
    public final int mode;
    public final WorldClockConfigActivity5 activity;

    public WorldClockLocationCallbacks(WorldClockConfigActivity5 activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WorldClockConfigActivity5 configActivity = this.activity;
        switch (this.mode) {
            default: {
                int n = WorldClockConfigActivity5.defaultValue;
                Log.e("WorldClockConfig", "Location search error", error);
                configActivity.progressBar.setVisibility(View.GONE);
                break;
            }
            case 1: {
                int n = WorldClockConfigActivity5.defaultValue;
                Log.e("WorldClockConfig", "Error fetching location", error);
                // The toast text comes from a helper that also receives the progress bar and
                // View.GONE; the error message is appended to it.
                Toast.makeText(configActivity, ViewHelpers.setVisibilityAndBuild(configActivity.progressBar, View.GONE, "Error fetching location: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResponse(Object object) {
        WorldClockConfigActivity5 configActivity = this.activity;
        switch (this.mode) {
            case 2: {
                String response = (String)object;
                // The list is cleared before parsing. A missing field throws part way through,
                // which keeps the suggestions gathered so far but skips the adapter refresh and
                // the card check.
                int index = 0;
                try {
                    JSONArray results = new JSONArray(response);
                    configActivity.suggestions.clear();
                    while (index < results.length()) {
                        JSONObject result = results.getJSONObject(index);
                        String name = result.getString("name");
                        String region = result.getString("region");
                        String country = result.getString("country");
                        String regionText = region.isEmpty() ? "" : region;
                        String label = name + ", " + regionText + ", " + country;
                        // Duplicate labels are skipped, so results with the same name, region and
                        // country add one suggestion.
                        if (!configActivity.suggestions.contains(label)) {
                            configActivity.suggestions.add(label);
                        }
                        ++index;
                    }
                    configActivity.suggestionAdapter.notifyDataSetChanged();
                    configActivity.progressBar.setVisibility(View.GONE);
                    // The card is only hidden here when nothing was found; a non-empty result does
                    // not make it visible.
                    if (configActivity.suggestions.isEmpty()) {
                        configActivity.suggestionCard.setVisibility(View.GONE);
                    }
                }
                catch (JSONException jsonException) {
                    Log.e("WorldClockConfig", "JSON parsing error", jsonException);
                    configActivity.progressBar.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                String response = (String)object;
                int n = WorldClockConfigActivity5.defaultValue;
                try {
                    // Expects an object with a location member holding name, region and country;
                    // WeatherProxy.timezoneId reads the time zone from it. All reads happen before
                    // the editor is opened, so a missing field saves nothing.
                    JSONObject location = new JSONObject(response).getJSONObject("location");
                    String name = location.getString("name");
                    String timezone = WeatherProxy.timezoneId(location);
                    String region = location.getString("region");
                    String country = location.getString("country");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(configActivity).edit();
                    // All three keys pass through the activity's prefKey, and the values are
                    // committed together by apply(), which writes asynchronously.
                    editor.putString(configActivity.prefKey("world_clock_location_name_5"), name);
                    editor.putString(configActivity.prefKey("world_clock_location_timezone_5"), timezone);
                    editor.putString(configActivity.prefKey("world_clock_location_full_5"), name + ", " + region + ", " + country);
                    editor.apply();
                    configActivity.progressBar.setVisibility(View.GONE);
                    Toast.makeText(configActivity, "Location saved successfully", Toast.LENGTH_SHORT).show();
                    // AddressLookupRunnable2 with kind 0 runs on the main thread 500 ms after the
                    // success toast.
                    AddressLookupRunnable2 addressLookupRunnable2 = new AddressLookupRunnable2(configActivity, 0);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(addressLookupRunnable2, 500L);
                }
                catch (JSONException jsonException) {
                    Log.e("WorldClockConfig", "Error parsing location data", jsonException);
                    configActivity.progressBar.setVisibility(View.GONE);
                    Toast.makeText(configActivity, "Error fetching location data", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onSuccess(Object object) {
        Location location = (Location)object;
        WorldClockConfigActivity5 configActivity = this.activity;
        // A null location hides the progress bar and asks the user to retry. Otherwise
        // LocationAddressTask with kind 2 runs on the activity's executor.
        if (location != null) {
            LocationAddressTask locationAddressTask = new LocationAddressTask(2, configActivity, location);
            configActivity.executor.execute(locationAddressTask);
        } else {
            configActivity.progressBar.setVisibility(View.GONE);
            Toast.makeText(configActivity, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(Object object) {
        Boolean granted = (Boolean)object;
        int n = WorldClockConfigActivity5.defaultValue;
        WorldClockConfigActivity5 configActivity = this.activity;
        // Unboxing assumes a non-null result. Denial only shows a toast and leaves the progress
        // bar as it was.
        if (granted.booleanValue()) {
            configActivity.requestLocation();
        } else {
            Toast.makeText(configActivity, "Location permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Exception error) {
        WorldClockConfigActivity5 configActivity = this.activity;
        Toast.makeText(configActivity, ViewHelpers.setVisibilityAndBuild(configActivity.progressBar, View.GONE, "Failed to get location: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
    }
}
