package unnamed;

import android.graphics.Rect;

/**
 * A placed widget with a saved rect, as AppUtilsKt.loadSavedWidgets reads it: the rect, the
 * wallpaper offset (page fraction, -1 unknown) and launcher scroll (-1 unknown) it was stamped
 * at, and its provider's label ("" when none).
 */
public final class SavedWidget {
    public final int widgetId;
    public final Rect bounds;
    public final float pageFraction;
    public final int scroll;
    public final String label;

    public SavedWidget(int widgetId, Rect bounds, float pageFraction, int scroll, String label) {
        this.widgetId = widgetId;
        this.bounds = bounds;
        this.pageFraction = pageFraction;
        this.scroll = scroll;
        this.label = label;
    }
}
