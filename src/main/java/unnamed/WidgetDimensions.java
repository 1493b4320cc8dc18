/*
 * Derives a size, a width and paddings for an app widget from its option bundle, with thresholds
 * read from the default shared preferences. Both constructors pick size the same way, but the
 * first caps it by a responsive height kept in maxHeight and stores a width derived from the
 * padding. The second stores the pixel padding in padding, the smaller scaled padding in
 * maxHeight, and size as width. A null bundle gives fixed values instead.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.WidgetSize;

public final class WidgetDimensions {
    public final int width;
    public final int padding;
    public final int maxHeight;
    public final int minSize;

    // Constructor for the MusicLarge2R widget, capped by its responsive height
    public WidgetDimensions(Context context, int widgetId, Bundle options) {
        // The heightDp result is kept in maxHeight and is used as a cap only when it is positive.
        this.maxHeight = ResponsiveHeights.heightDp(context, widgetId, MusicLarge2R.class.getName());

        if (options != null) {
            // These options are in dp, so size, margins and thresholds all stay in dp until they
            // are multiplied by density.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Stored preferences replace the default thresholds of 145 and 200.
            int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
            int thresholdWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            // Example: a min width of 250 and min height of 180 with the defaults give size
            // min(250, 180) = 180. A height of 100 falls below 145 and gives min(250, 200) = 200
            // instead.
            int size = minHeight < thresholdHeight
                    ? Math.min(minWidth, thresholdWidth)
                    : Math.min(minWidth, minHeight);

            if (this.maxHeight > 0) {
                size = Math.min(size, this.maxHeight);
            }

            float density = context.getResources().getDisplayMetrics().density;
            float baseSize = size * 0.025f;              // Minimum padding
            float contentMargins = size * 0.12f;    // Margin on each side

            // Continuing with width 250 and size 180: margins of 21.6 on each side leave 206.8,
            // which is above the 4.5 minimum, so no fallback happens.
            float paddingAdjusted = minWidth - contentMargins * 2f;
            if (paddingAdjusted < baseSize) {
                paddingAdjusted = Math.max(minWidth, size * 2f); // Use a fallback
            }

            // At density 2, 206.8 becomes 413 px and width becomes (int)(413·0.55) = 227, while
            // padding becomes (int)(4.5·2) = 9. Both pixel values have a floor of 1.
            int paddingPx = Math.max(1, (int)(paddingAdjusted * density));
            int paddingScaled = Math.max(1, (int)((size * 0.025f) * density));
            this.width = (int)(paddingPx * 0.55f);
            this.padding = paddingScaled;
            this.minSize = size;
        } else {
            // Default values if options are null
            this.padding = 1;
            this.minSize = 168;
            this.width = 1;
        }
    }

    // Constructor that reads the widget size through WidgetSize
    public WidgetDimensions(Context context, Bundle options) {
        if (options != null) {
            // Width and height come from WidgetSize here instead of the raw AppWidgetManager
            // options. Unlike the first constructor, size has no maxHeight cap.
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
            int thresholdWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            int size = minHeight < thresholdHeight
                    ? Math.min(minWidth, thresholdWidth)
                    : Math.min(minWidth, minHeight);

            float density = context.getResources().getDisplayMetrics().density;
            float baseSize = size * 0.025f;
            float contentMargins = size * 0.12f;

            float paddingAdjusted = minWidth - contentMargins * 2f;
            if (paddingAdjusted < baseSize) {
                paddingAdjusted = Math.max(minWidth, size * 2f);
            }

            int paddingPx = Math.max(1, (int)(paddingAdjusted * density));
            int paddingScaled = Math.max(1, (int)((size * 0.025f) * density));

            // Field roles differ from the first constructor: padding gets the adjusted pixel value
            // and maxHeight gets the 0.025·size pixel value. Callers must therefore know which
            // constructor built the object.
            this.padding = paddingPx;
            this.maxHeight = paddingScaled;
            this.minSize = size;
            this.width = size;
        } else {
            // With null options, padding and maxHeight are 1, minSize is 168 and width is 5,
            // unlike the width of 1 set by the first constructor.
            this.padding = 1;
            this.maxHeight = 1;
            this.minSize = 168;
            this.width = 5;
        }
    }
}
