package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

/**
 * Error listener of the air quality and humidity widgets' weather requests. kind names the
 * widget: 0 AirQualityWidget, 1 AirQualityWidgetR, 2 HumidityWidget, 3 HumidityWidgetR. A failure
 * is only logged, so the widget keeps what it last published, like the success path of these
 * widgets does when a reply cannot be read. A failure for a location the widget no longer shows
 * is dropped without a log line.
 */
public final class RetryAction implements Response.ErrorListener, Watcher {
    private static final String[] TAGS =
            {"AirQualityWidget", "AirQualityWidgetR", "HumidityWidget", "HumidityWidgetR"};

    public final Context context;
    public final int widgetId;
    public final int kind;
    public final String location;

    public RetryAction(Context context, int widgetId, int kind, String location) {
        this.context = context;
        this.widgetId = widgetId;
        this.kind = kind;
        this.location = location;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!WeatherProxy.isCurrentWidgetLocation(context, widgetId, location)) {
            return;
        }
        String tag = kind >= 0 && kind < TAGS.length ? TAGS[kind] : "WeatherWidget";
        Log.e(tag, "Volley error for widget " + widgetId + ": " + error);
    }

    // The role of the datatransport uploader's retry while offline: a critical section that
    // schedules upload attempt number attempt + 1 of the transport context.
    public EventStore uploader;
    public TransportContext transportContext;
    public int attempt;

    public RetryAction(EventStore uploader, TransportContext transportContext, int attempt) {
        this(null, 0, -1, null);
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        uploader.dispatcher.dispatch(transportContext, attempt + 1, false);
        return null;
    }
}
