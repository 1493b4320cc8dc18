package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one location lookup of WorldClockConfigActivity4R, as WeatherLocationCallback3 does for
 * WorldClockConfigActivity4: index is the zero-based slot filled in the activity's arrays and is
 * logged as index + 1.
 */
public final class WeatherLocationCallbackR implements Response.ErrorListener, Response.Listener {
    public final WorldClockConfigActivity4R activity;
    public final int index;

    public WeatherLocationCallbackR(WorldClockConfigActivity4R activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("WorldClockConfig4R", "Error fetching location " + (index + 1), error);
        // Every path ends in exactly one onFetchComplete call.
        activity.onFetchComplete(false);
    }

    @Override
    public void onResponse(Object response) {
        try {
            JSONObject location = new JSONObject((String) response).getJSONObject("location");
            String name = location.getString("name");
            String timezoneId = WeatherProxy.timezoneId(location);
            String region = location.getString("region");
            String country = location.getString("country");
            // The arrays are written only after every field has been read, so a response missing
            // any field stores nothing and reports failure.
            activity.locationNames[index] = name;
            activity.timeZoneIds[index] = timezoneId;
            activity.fullLocations[index] = name + ", " + region + ", " + country;
            activity.onFetchComplete(true);
        } catch (JSONException e) {
            Log.e("WorldClockConfig4R", "Error parsing location " + (index + 1) + " data", e);
            activity.onFetchComplete(false);
        }
    }
}
