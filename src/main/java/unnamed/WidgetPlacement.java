package unnamed;

import android.graphics.Rect;

/**
 * One placed widget as WidgetPlacementTracker.buildPlacements reads it from prefs: its saved rect,
 * the wallpaper offset and the launcher scroll it was stamped at, and the host left it was
 * calibrated at (Integer.MIN_VALUE when unknown). matchWidgetToTouch compares host views with it.
 */
public final class WidgetPlacement {
    public final int widgetId;
    public final Rect bounds;
    /** Saved wallpaper offset, -1 when none. */
    public final float offset;
    /** Saved launcher scroll x (page stamp), -1 when none. */
    public final int scroll;
    public final int hostLeft;
    /** The provider's label; may be null. */
    public final String label;

    public WidgetPlacement(int widgetId, Rect bounds, float offset, int scroll, int hostLeft, String label) {
        this.widgetId = widgetId;
        this.bounds = bounds;
        this.offset = offset;
        this.scroll = scroll;
        this.hostLeft = hostLeft;
        this.label = label;
    }
}
