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
    public final int mode;
    public final Context context;
    public final Object extra;
    public final boolean useRequest;

    /**
     * Listener form. extra is the query string, which is reused for the chained weather request.
     * context must be the activity that matches the mode.
     */
    public WeatherLocationCallback4(BaseActivity baseActivity, boolean z, String str, int i) {
        this.mode = i;
        this.context = baseActivity;
        this.useRequest = z;
        this.extra = str;
    }

    @Override
    public void onResponse(Object obj) {
        int i = this.mode;
        Object obj2 = this.extra;
        boolean z = this.useRequest;
        Context context = this.context;
        switch (i) {
            case 1:
                final String userQuery = (String) obj2;
                String response = (String) obj;
                WorldClockConfigActivity bootstrapTrustManager = (WorldClockConfigActivity)
                        context;
                try {
                    // A malformed body or a missing key throws JSONException. All reads happen
                    // before the edit, so a failure writes nothing.
                    JSONObject jSONObject = new JSONObject(response);
                    jSONObject = jSONObject.getJSONObject("location");
                    final String cityName1 = jSONObject.getString("name");
                    final String timezoneId1 = WeatherProxy.timezoneId(jSONObject);
                    final String state1 = jSONObject.getString("region");
                    final String country1 = jSONObject.getString("country");

                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                            (bootstrapTrustManager);
                    final SharedPreferences.Editor editor = prefs.edit();
                    // Each key goes through the activity's prefKey before it is stored.
                    editor.putString(bootstrapTrustManager.prefKey("world_clock_location1_name"), cityName1);
                    editor.putString(bootstrapTrustManager.prefKey("world_clock_location1_timezone"), timezoneId1);
                    // For example, name "Paris", region "Ile-de-France" and country "France" give
                    // "Paris, Ile-de-France, France".
                    editor.putString(bootstrapTrustManager.prefKey("world_clock_location1_full"), cityName1 + ", " + state1 + ", " + country1);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background. Callbacks that read prefs later see the new values.
                    editor.apply();

                    // When useRequest is false, the save is final and the screen is wrapped up
                    // here. When it is true, a second request is chained and its callbacks take
                    // over.
                    if (!z) {
                        bootstrapTrustManager.progressBar1.setVisibility(View.GONE);
                        bootstrapTrustManager.progressBar2.setVisibility(View.GONE);

                        bootstrapTrustManager.refreshWidgets();
                        Toast.makeText(bootstrapTrustManager, "Locations saved successfully", Toast.LENGTH_SHORT).show();

                        // Runs the follow-up on the main thread half a second after the toast is
                        // shown.
                        new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnable(bootstrapTrustManager, 0), 500L);
                    } else {
                        StringRequest stringRequest2 = WeatherProxy.stringRequest
                                (
                                 bootstrapTrustManager,
                                 0,
                                 WeatherProxy.weatherUrl
                                         (
                                          userQuery,
                                          1,
                                          false
                                         ),
                                 new MultiCallback(15, bootstrapTrustManager, prefs),
                                 new LocationCallbacks(bootstrapTrustManager, 4)
                                );
                        // The same prefs instance goes to the success callback of the chained
                        // request.
                        bootstrapTrustManager.requestQueue.add(stringRequest2);
                    }

                } catch (JSONException e) {
                    // Only the first progress bar is hidden in this case.
                    Log.e("WorldClockConfig", "Error parsing location 1 data", e);
                    bootstrapTrustManager.progressBar1.setVisibility(View.GONE);
                    Toast.makeText(bootstrapTrustManager, "Error fetching location 1 data", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                final String query = (String) obj2;
                WorldClockConfigActivityR str = (WorldClockConfigActivityR) context;
                String string = (String) obj;
                try {
                    JSONObject jSONObject = new JSONObject(string).getJSONObject("location");
                    String name1 = jSONObject.getString("name");
                    String timezoneId1 = WeatherProxy.timezoneId(jSONObject);
                    String state1 = jSONObject.getString("region");
                    String country1 = jSONObject.getString("country");

                    final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(str);
                    final SharedPreferences.Editor editor = prefs1.edit();
                    // The "_r" suffix keeps these entries apart from the keys written in mode 1.
                    editor.putString(str.prefKey("world_clock_location1_name_r"), name1);
                    editor.putString(str.prefKey("world_clock_location1_timezone_r"), timezoneId1);
                    editor.putString(str.prefKey("world_clock_location1_full_r"), name1 + ", " + state1 + ", " + country1);
                    editor.apply();

                    if (!z) {
                        str.progressBar1.setVisibility(View.GONE);
                        str.progressBar2.setVisibility(View.GONE);

                        str.notifyWidgets();

                        Toast.makeText(str, "Locations saved successfully", Toast.LENGTH_SHORT).show();

                        // Set result for the widget configuration
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, str.appWidgetId);
                        // The result is set before the delayed finish, so the host receives
                        // RESULT_OK together with this widget id.
                        str.setResult(Activity.RESULT_OK, resultValue);

                        new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnableR(str, 0), 500L);
                    } else {
                        StringRequest stringRequest2 = WeatherProxy.stringRequest
                                (
                                 str,
                                 0,
                                 WeatherProxy.weatherUrl
                                         (
                                          query,
                                          1,
                                          false
                                         ),
                                 new MultiCallback(16, str, prefs1),
                                 new WorldClockSaveCallback(str, 4)
                                );
                        str.requestQueue.add(stringRequest2);
                    }
                    return;
                } catch (JSONException e) {
                    Log.e("WorldClockConfig", "Error parsing location 1 data", e);
                    str.progressBar1.setVisibility(View.GONE);
                    Toast.makeText(str, "Error fetching location 1 data", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
