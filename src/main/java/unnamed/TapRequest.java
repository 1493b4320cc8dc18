package unnamed;

import android.content.Intent;

/**
 * One widget tap waiting out its double-tap window in WidgetTapService. Requests are compared by
 * identity, so a newer tap on the same widget is always a different object.
 */
public final class TapRequest {

    public final int widgetId;
    /** SystemClock.uptimeMillis() at the tap. */
    public final long timeMillis;
    /** The configure-activity intent the tap launches. */
    public final Intent intent;
    /** How long after timeMillis a second tap still counts as a double tap. */
    public final long windowMillis;

    public TapRequest(int widgetId, long timeMillis, Intent intent, long windowMillis) {
        this.widgetId = widgetId;
        this.timeMillis = timeMillis;
        this.intent = intent;
        this.windowMillis = windowMillis;
    }
}
