package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Widget sizes taken from the launcher's minimum width and height. The kind picks the widget and
 * which fields are filled: 3 is MusicDisk (widgetSize, unit, progressSize), 4 is MusicLargeR
 * (size, progressWidth, progressHeight). A value means only what its kind put there.
 */
public final class WidgetSizeBundle {
    /**
     * MusicDisk: side of the disk in dp, the unit its controls scale from (9% of the side) and the
     * circular progress's side in dp.
     */
    public int widgetSize;
    public float unit;
    public int progressSize;
    /**
     * MusicLargeR: side in dp that the controls and the album art scale from, and the progress
     * bar bitmap's width and height in px.
     */
    public int size;
    public int progressWidth;
    public int progressHeight;

    public WidgetSizeBundle(Context context, int kind, Bundle options) {
        int responsiveSize = 168;
        int minWidth = 0;
        if (options != null) {
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // These preference keys override the defaults 145 and 200 when set.
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // Short widgets size by their width, capped at maxWidthForScaling. Others use the
            // smaller side. For example, 250 x 120 gives 200 and 250 x 180 gives 180.
            responsiveSize = minHeight < minHeightThreshold
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
        }

        if (kind == 4) {
            this.size = responsiveSize;
            if (options != null) {
                float density = context.getResources().getDisplayMetrics().density;
                float barHeightDp = responsiveSize * 0.02f;
                // The bar spans the width less a 12% inset on each side. If that leaves less than
                // the bar's height, it falls back to the larger of the width and twice the size.
                float barWidthDp = minWidth - responsiveSize * 0.12f * 2.0f;
                if (barWidthDp < barHeightDp) {
                    barWidthDp = Math.max(minWidth, responsiveSize * 2.0f);
                }
                // Both are px and at least 1, since a bitmap cannot be empty.
                this.progressWidth = Math.max(1, (int) (barWidthDp * density));
                this.progressHeight = Math.max(1, (int) (barHeightDp * density));
            } else {
                this.progressWidth = 1;
                this.progressHeight = 1;
            }
        } else {
            // The same proportions as MusicDiskR's sizes: for 150, unit 13.5 and progressSize 50.
            this.widgetSize = responsiveSize;
            this.unit = responsiveSize * 0.09f;
            this.progressSize = (int) (responsiveSize * 0.339f);
        }
    }
}
