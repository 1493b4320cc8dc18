package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;

/**
 * Sizes in dp for the music widgets, taken from the launcher's widget options. Two constructors
 * fill different fields: a value means only what the constructor that set it put there.
 */
public final class WidgetLayoutTask {
    /**
     * Side of the square the controls scale from: the widget's smaller side. A 4x1 bar of 250 x 60
     * gives 60, a 2x2 widget of 150 x 160 gives 150.
     */
    public int widgetSize;
    /**
     * Width of the widget, the span the content runs across.
     */
    public int waveWidth;
    /**
     * The responsive height of the widget, 0 or less when none is known.
     */
    public int contentHeight;
    /**
     * Side of the square the album art is fitted into.
     */
    public int albumArtSize;

    /**
     * Sizes for MusicBar2R (kind 0), MusicBarR (1), MusicOval (2) and MusicSimple2 (3). With
     * useMaxSize the launcher's maximum width and height are read instead of the minimum ones.
     * Null options give the defaults of the kind: a 60 dp bar or oval, a 168 dp square.
     */
    public WidgetLayoutTask(Bundle options, Context context, int kind, boolean useMaxSize) {
        if (options != null) {
            int width = options.getInt(useMaxSize
                    ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
                    : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(useMaxSize
                    ? AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
                    : AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Missing keys read as 0, which falls back to the defaults below.
            if (width > 0 && height > 0) {
                this.widgetSize = Math.min(width, height);
                this.waveWidth = width;
                return;
            }
        }
        if (kind == 3) {
            this.widgetSize = 168;
            this.waveWidth = 168;
        } else {
            this.widgetSize = 60;
            this.waveWidth = 250;
        }
    }

    /**
     * Sizes for MusicSimple2R, capped by its responsive height. Short widgets (below the height
     * threshold, default 145) size from the width capped at the width threshold (default 200),
     * others from the smaller side. For example, 250 x 120 gives 200 and 250 x 180 gives 180.
     */
    public WidgetLayoutTask(Context context, int appWidgetId, Bundle options) {
        this.contentHeight = ResponsiveHeights.heightDp(context, appWidgetId, MusicSimple2R.class.getName());
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            int size = minHeight < minHeightThreshold
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            // A zero or negative responsive height means no cap.
            if (this.contentHeight > 0) {
                size = Math.min(size, this.contentHeight);
            }
            this.albumArtSize = size;
        } else {
            this.albumArtSize = 168;
        }
    }
}
