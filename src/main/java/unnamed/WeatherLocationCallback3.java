package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one location lookup; index is the zero-based slot filled in the activity's arrays and is
 * logged as index + 1.
 */
public final class WeatherLocationCallback3 implements Response.ErrorListener, Response.Listener {
    public final WorldClockConfigActivity4 activity;
    public final int index;

    public WeatherLocationCallback3(WorldClockConfigActivity4 worldClockConfigActivity4, int i) {
        this.activity = worldClockConfigActivity4;
        this.index = i;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        int[] iArr = WorldClockConfigActivity4.editTextIds;
        Log.e("WorldClockConfig4", "Error fetching location " + (this.index + 1), volleyError);
        // Every path ends in exactly one onLookupFinished call.
        this.activity.onLookupFinished(false);
    }

    @Override
    public void onResponse(Object obj) {
        WorldClockConfigActivity4 worldClockConfigActivity4 = this.activity;
        int i = this.index;
        String str = (String) obj;
        int[] iArr = WorldClockConfigActivity4.editTextIds;
        try {
            JSONObject jSONObject = new JSONObject(str).getJSONObject("location");
            String string = jSONObject.getString("name");
            String timezoneId = WeatherProxy.timezoneId(jSONObject);
            String string2 = jSONObject.getString("region");
            String string3 = jSONObject.getString("country");
            // The arrays are written only after every field has been read, so a response missing
            // any field stores nothing and reports failure.
            worldClockConfigActivity4.locationNames[i] = string;
            worldClockConfigActivity4.locationTimeZones[i] = timezoneId;
            // Example: name Paris, region Ile-de-France and country France give "Paris,
            // Ile-de-France, France".
            worldClockConfigActivity4.locationFullNames[i] = string + ", " + string2 + ", " + string3;
            worldClockConfigActivity4.onLookupFinished(true);
        } catch (JSONException e) {
            Log.e("WorldClockConfig4", "Error parsing location " + (i + 1) + " data", e);
            worldClockConfigActivity4.onLookupFinished(false);
        }
    }
}
