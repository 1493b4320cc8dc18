/*
 * Handles the JSON reply to the first location lookup of a world-clock configuration screen. It
 * reads the location's name, timezone, region and country, writes them to default shared
 * preferences under keys the activity builds, then either finishes the save on screen or chains a
 * second request through WeatherProxy for the same query. Mode 1 drives a WorldClockConfigActivity
 * with plain keys; any other mode drives a WorldClockConfigActivityR with keys ending in _r, and
 * also sets the widget configuration result.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response listener of the world-clock save lookups: mode 1 targets WorldClockConfigActivity and
 * any other mode targets WorldClockConfigActivityR.
 */
public final class WeatherLocationCallback4 implements Response.Listener {
    /**
     * 1 selects the WorldClockConfigActivity branch; every other value, including 0, selects the
     * WorldClockConfigActivityR branch.
     */
    public final int mode;
    /**
     * Cast in onResponse to the activity class the mode selects, so a mismatched pair throws
     * ClassCastException.
     */
    public final Context context;
    /**
     * The user's query string, reused to build the follow-up request URL.
     */
    public final Object extra;
    /**
     * When false the save ends here; when true a second lookup for the same query is queued on the
     * activity's request queue.
     */
    public final boolean useRequest;

    public WeatherLocationCallback4(BaseActivity baseActivity, boolean useRequest, String query, int mode) {
        this.mode = mode;
        this.context = baseActivity;
        this.useRequest = useRequest;
        this.extra = query;
    }

    @Override
    public void onResponse(Object result) {
        int mode = this.mode;
        Object extra = this.extra;
        boolean useRequest = this.useRequest;
        Context context = this.context;
        switch (mode) {
            case 1:
                final String userQuery = (String) extra;
                // result is taken as the String body and cast before parsing.
                String response = (String) result;
                WorldClockConfigActivity activity = (WorldClockConfigActivity)
                        context;
                try {
                    // All four values are read before the editor opens, so a missing location,
                    // name, region or country key throws JSONException and nothing is saved.
                    JSONObject jSONObject = new JSONObject(response);
                    jSONObject = jSONObject.getJSONObject("location");
                    final String cityName1 = jSONObject.getString("name");
                    final String timezoneId1 = WeatherProxy.timezoneId(jSONObject);
                    final String state1 = jSONObject.getString("region");
                    final String country1 = jSONObject.getString("country");

                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                            (activity);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(activity.prefKey("world_clock_location1_name"), cityName1);
                    editor.putString(activity.prefKey("world_clock_location1_timezone"), timezoneId1);
                    // The full label joins name, region and country with commas, e.g. name
                    // Springfield, region Oregon, country USA give "Springfield, Oregon, USA".
                    editor.putString(activity.prefKey("world_clock_location1_full"), cityName1 + ", " + state1 + ", " + country1);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the prefs handed to MultiCallback below already hold these
                    // values.
                    editor.apply();

                    if (!useRequest) {
                        // Both progress bars are hidden only on this finishing path; the chained
                        // path leaves them as they are.
                        activity.progressBar1.setVisibility(View.GONE);
                        activity.progressBar2.setVisibility(View.GONE);

                        activity.refreshWidgets();
                        Toast.makeText(activity, "Locations saved successfully", Toast.LENGTH_SHORT).show();

                        // ShowNoLocationRunnable runs on the main thread 500 ms later, after the
                        // toast has been shown.
                        new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnable(activity, 0), 500L);
                    } else {
                        // Queues a second lookup for the same query, built with MultiCallback (15,
                        // this activity, these prefs) and LocationCallbacks (4) as its callbacks.
                        StringRequest stringRequest2 = WeatherProxy.stringRequest
                                (
                                 activity,
                                 0,
                                 WeatherProxy.weatherUrl
                                         (
                                          userQuery,
                                          1,
                                          false
                                         ),
                                 new MultiCallback(15, activity, prefs),
                                 new LocationCallbacks(activity, 4)
                                );
                        activity.requestQueue.add(stringRequest2);
                    }

                } catch (JSONException e) {
                    // A parse failure hides only the first progress bar and reports the error for
                    // location 1.
                    Log.e("WorldClockConfig", "Error parsing location 1 data", e);
                    activity.progressBar1.setVisibility(View.GONE);
                    Toast.makeText(activity, "Error fetching location 1 data", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                final String query = (String) extra;
                WorldClockConfigActivityR activityR = (WorldClockConfigActivityR) context;
                String json = (String) result;
                try {
                    // Same parse-before-save order as mode 1: any missing key throws before the
                    // editor is created.
                    JSONObject jSONObject = new JSONObject(json).getJSONObject("location");
                    String name1 = jSONObject.getString("name");
                    String timezoneId1 = WeatherProxy.timezoneId(jSONObject);
                    String state1 = jSONObject.getString("region");
                    String country1 = jSONObject.getString("country");

                    final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(activityR);
                    final SharedPreferences.Editor editor = prefs1.edit();
                    // Keys carry the _r suffix, keeping this activity's saved locations apart from
                    // mode 1's under the same prefKey.
                    editor.putString(activityR.prefKey("world_clock_location1_name_r"), name1);
                    editor.putString(activityR.prefKey("world_clock_location1_timezone_r"), timezoneId1);
                    editor.putString(activityR.prefKey("world_clock_location1_full_r"), name1 + ", " + state1 + ", " + country1);
                    editor.apply();

                    if (!useRequest) {
                        activityR.progressBar1.setVisibility(View.GONE);
                        activityR.progressBar2.setVisibility(View.GONE);

                        activityR.notifyWidgets();

                        Toast.makeText(activityR, "Locations saved successfully", Toast.LENGTH_SHORT).show();

                        // Set result for the widget configuration
                        Intent resultValue = new Intent();
                        // The widget id goes back as EXTRA_APPWIDGET_ID with RESULT_OK, which an
                        // app widget configuration activity returns so the host keeps the widget.
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activityR.appWidgetId);
                        activityR.setResult(Activity.RESULT_OK, resultValue);

                        new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnableR(activityR, 0), 500L);
                    } else {
                        // Chains the same second lookup as mode 1, but with MultiCallback 16 and
                        // WorldClockSaveCallback instead of LocationCallbacks.
                        StringRequest stringRequest2 = WeatherProxy.stringRequest
                                (
                                 activityR,
                                 0,
                                 WeatherProxy.weatherUrl
                                         (
                                          query,
                                          1,
                                          false
                                         ),
                                 new MultiCallback(16, activityR, prefs1),
                                 new WorldClockSaveCallback(activityR, 4)
                                );
                        activityR.requestQueue.add(stringRequest2);
                    }
                    return;
                } catch (JSONException e) {
                    Log.e("WorldClockConfig", "Error parsing location 1 data", e);
                    activityR.progressBar1.setVisibility(View.GONE);
                    Toast.makeText(activityR, "Error fetching location 1 data", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
