package unnamed;

import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

import org.json.JSONArray;

/**
 * Passes results of one location search on to WeatherLocationInput, tagged with the locationId
 * given at construction.
 */
public final class WeatherLocationCallback2 implements ErrorListener, ResponseListener {
    public final WeatherLocationInput input;
    public final long locationId;

    public WeatherLocationCallback2(WeatherLocationInput weatherLocationInput, long j) {
        this.input = weatherLocationInput;
        this.locationId = j;
    }

    @Override // unnamed.ErrorListener
    public void onErrorResponse(VolleyError weatherLocationError) {
        VolleyError error = weatherLocationError;
        WeatherLocationInput.onSearchFailure(this.input, this.locationId, error);
    }

    @Override // unnamed.ResponseListener
    public void onResponse(Object obj) {
        // A success payload that is not a JSONArray throws ClassCastException here.
        JSONArray response = (JSONArray) obj;
        WeatherLocationInput.onSearchResult(this.input, this.locationId, response);
    }
}
