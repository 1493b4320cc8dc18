/*
 * Handles the Volley result of one location lookup for the world clock configuration screen,
 * identified by a zero-based index. A successful response is parsed as JSON, and its name, time
 * zone and full name are stored in the activity's arrays at that index. Every outcome ends by
 * calling onLookupFinished with true or false.
 */
package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherLocationCallback3 implements Response.ErrorListener, Response.Listener {
    public final WorldClockConfigActivity4 activity;
    public final int index;

    public WeatherLocationCallback3(WorldClockConfigActivity4 activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        int[] iArr = WorldClockConfigActivity4.editTextIds;
        // The index is zero-based, so the log shows it plus one.
        Log.e("WorldClockConfig4", "Error fetching location " + (this.index + 1), volleyError);
        this.activity.onLookupFinished(false);
    }

    @Override
    public void onResponse(Object response) {
        WorldClockConfigActivity4 worldClockConfigActivity4 = this.activity;
        int index = this.index;
        String json = (String) response;
        int[] iArr = WorldClockConfigActivity4.editTextIds;
        try {
            JSONObject jSONObject = new JSONObject(json).getJSONObject("location");
            // All fields are read before any array is written, so a missing key throws
            // JSONException and leaves the arrays at this index untouched.
            String name = jSONObject.getString("name");
            String timezoneId = WeatherProxy.timezoneId(jSONObject);
            String region = jSONObject.getString("region");
            String country = jSONObject.getString("country");
            worldClockConfigActivity4.locationNames[index] = name;
            worldClockConfigActivity4.locationTimeZones[index] = timezoneId;
            // The full name joins three parts with commas; for example, name Paris, region
            // Ile-de-France and country France give "Paris, Ile-de-France, France".
            worldClockConfigActivity4.locationFullNames[index] = name + ", " + region + ", " + country;
            worldClockConfigActivity4.onLookupFinished(true);
        } catch (JSONException e) {
            Log.e("WorldClockConfig4", "Error parsing location " + (index + 1) + " data", e);
            worldClockConfigActivity4.onLookupFinished(false);
        }
    }
}
