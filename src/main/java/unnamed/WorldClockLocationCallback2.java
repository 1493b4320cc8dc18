package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of one save lookup of the three-city world clock screens. target is the
 * WorldClockConfigActivity2R or WorldClockConfigActivity3R that queued it and index the city slot
 * (0..2). A parsed answer fills the slot's name, time zone and full name; either outcome counts
 * the lookup down (notifyValidated / onLookupFinished), and the last one saves or reports the
 * error.
 */
public final class WorldClockLocationCallback2 implements Response.Listener, Response.ErrorListener {
    public final int index;
    public final Object target;

    public WorldClockLocationCallback2(int index, Object target) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The logged number is 1-based, so slot 0 appears as "location 1".
        Log.e("WorldClockConfig", "Error fetching location " + (this.index + 1), error);
        finished(false);
    }

    @Override
    public void onResponse(Object response) {
        int index = this.index;
        try {
            // Needs a "location" object with name, region and country. A missing key throws before
            // any array is written, so the slot keeps its old values. The full name looks like
            // "Paris, Ile-de-France, France".
            JSONObject jSONObject = new JSONObject((String) response).getJSONObject("location");
            String name = jSONObject.getString("name");
            String timezoneId = WeatherProxy.timezoneId(jSONObject);
            String region = jSONObject.getString("region");
            String country = jSONObject.getString("country");
            String full = name + ", " + region + ", " + country;
            if (target instanceof WorldClockConfigActivity2R) {
                WorldClockConfigActivity2R a = (WorldClockConfigActivity2R) target;
                a.names[index] = name;
                a.timeZones[index] = timezoneId;
                a.fullNames[index] = full;
            } else {
                WorldClockConfigActivity3R a = (WorldClockConfigActivity3R) target;
                a.locationNames[index] = name;
                a.locationTimeZones[index] = timezoneId;
                a.locationFullNames[index] = full;
            }
            finished(true);
        } catch (JSONException e) {
            Log.e("WorldClockConfig", "Error parsing location " + (index + 1) + " data", e);
            finished(false);
        }
    }

    private void finished(boolean success) {
        if (target instanceof WorldClockConfigActivity2R) {
            ((WorldClockConfigActivity2R) target).notifyValidated(success);
        } else {
            ((WorldClockConfigActivity3R) target).onLookupFinished(success);
        }
    }
}
