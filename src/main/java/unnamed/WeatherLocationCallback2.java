/*
 * Routes one Volley request's success and error callbacks to WeatherLocationInput's static
 * handlers. It passes along the input and the locationId captured at creation, so each reply is
 * matched to its own search.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

import org.json.JSONArray;

public final class WeatherLocationCallback2 implements Response.ErrorListener, Response.Listener {
    public final WeatherLocationInput input;
    public final long locationId;

    public WeatherLocationCallback2(WeatherLocationInput weatherLocationInput, long locationId) {
        this.input = weatherLocationInput;
        this.locationId = locationId;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError error) {
        WeatherLocationInput.onSearchFailure(this.input, this.locationId, error);
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object payload) {
        // The request must deliver a JSONArray. Any other response type throws ClassCastException
        // before the handler runs.
        JSONArray response = (JSONArray) payload;
        WeatherLocationInput.onSearchResult(this.input, this.locationId, response);
    }
}
