package unnamed;

import com.android.volley.Response;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

import org.json.JSONObject;

/**
 * Success listener of the location verification request. It carries what verify() decided when
 * it sent the request and hands the reply back to WeatherLocationInput with it.
 */
public final class VerifyResponseListener implements Response.Listener {
    public final WeatherLocationInput input;
    public final boolean requireUvIndex;
    public final boolean requireAirQuality;
    public final boolean requireAstronomy;
    public final WeatherLocationChoice current;
    public final String text;
    public final boolean explicitLocation;
    public final WeatherLocationInput.VerifiedListener listener;

    public VerifyResponseListener(WeatherLocationInput input, boolean requireUvIndex,
                                  boolean requireAirQuality, boolean requireAstronomy,
                                  WeatherLocationChoice current, String text,
                                  boolean explicitLocation,
                                  WeatherLocationInput.VerifiedListener listener) {
        this.input = input;
        this.requireUvIndex = requireUvIndex;
        this.requireAirQuality = requireAirQuality;
        this.requireAstronomy = requireAstronomy;
        this.current = current;
        this.text = text;
        this.explicitLocation = explicitLocation;
        this.listener = listener;
    }

    @Override
    public void onResponse(Object response) {
        WeatherLocationInput.onVerifyResponse(input, requireUvIndex, requireAstronomy,
                requireAirQuality, current, text, explicitLocation, listener,
                (JSONObject) response);
    }
}
