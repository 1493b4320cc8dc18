package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

import org.json.JSONArray;

/**
 * Passes results of one location search on to WeatherLocationInput, tagged with the locationId
 * given at construction.
 */
public final class WeatherLocationCallback2 implements Response.ErrorListener, Response.Listener {
    public final WeatherLocationInput input;
    public final long locationId;

    public WeatherLocationCallback2(WeatherLocationInput weatherLocationInput, long j) {
        this.input = weatherLocationInput;
        this.locationId = j;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError weatherLocationError) {
        VolleyError error = weatherLocationError;
        WeatherLocationInput.onSearchFailure(this.input, this.locationId, error);
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        // A success payload that is not a JSONArray throws ClassCastException here.
        JSONArray response = (JSONArray) obj;
        WeatherLocationInput.onSearchResult(this.input, this.locationId, response);
    }
}
