package unnamed;

import android.util.Log;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.google.android.material.sidesheet.SideSheetBehavior;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meaning of target depends on the entry point. For location results it is a
 * WorldClockConfigActivity2R and index is the city slot. For f it is a SideSheetBehavior and index
 * is passed to w.
 */
public final class WorldClockLocationCallback2 implements c64, ResponseListener, ConfigSource {
    public final int index;
    public final Object target;

    public WorldClockLocationCallback2(int i, Object obj) {
        this.target = obj;
        this.index = i;
    }

    @Override
    public void a(xd5 error) {
        WorldClockConfigActivity2R worldClockConfigActivity2R = (WorldClockConfigActivity2R) this.target;
        String[] strArr = WorldClockConfigActivity2R.DEFAULT_CITY_NAMES;
        // The logged number is 1-based, so slot 0 appears as "location 1".
        Log.e("WorldClockConfig", "Error fetching location " + (this.index + 1), error);
        worldClockConfigActivity2R.onLookupFinished(false);
    }

    @Override
    public void b(Object obj) {
        WorldClockConfigActivity2R worldClockConfigActivity2R = (WorldClockConfigActivity2R) this.target;
        int i = this.index;
        String str = (String) obj;
        String[] strArr = WorldClockConfigActivity2R.DEFAULT_CITY_NAMES;
        try {
            // Needs a "location" object with name, region and country. A missing key throws before
            // any array is written, so the slot keeps its old values. fullNames then looks like
            // "Paris, Ile-de-France, France".
            JSONObject jSONObject = new JSONObject(str).getJSONObject("location");
            String string = jSONObject.getString("name");
            String timezoneId = WeatherProxy.timezoneId(jSONObject);
            String string2 = jSONObject.getString("region");
            String string3 = jSONObject.getString("country");
            worldClockConfigActivity2R.names[i] = string;
            worldClockConfigActivity2R.timeZones[i] = timezoneId;
            worldClockConfigActivity2R.fullNames[i] = string + ", " + string2 + ", " + string3;
            worldClockConfigActivity2R.onLookupFinished(true);
        } catch (JSONException e) {
            Log.e("WorldClockConfig", "Error parsing location " + (i + 1) + " data", e);
            worldClockConfigActivity2R.onLookupFinished(false);
        }
    }

    @Override
    public boolean f(View view) {
        ((SideSheetBehavior) this.target).w(this.index);
        // Returning true reports the view event as handled.
        return true;
    }
}
