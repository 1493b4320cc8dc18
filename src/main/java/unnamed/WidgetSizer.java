/*
 * Derives a widget's base size in dp from the host's reported min width and height, two tunable
 * thresholds in the default SharedPreferences and a stored height. It then scales content width
 * and padding to pixels by screen density. Without options it uses fixed fallback values.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;

/**
 * Computes widget sizes from the app widget options.
 */
public final class WidgetSizer {

    public final int minDimension;
    public final int controlSize;
    public final int textSafePadding;
    public final int padding;
    public final int contentWidth;
    public final int heightDp;

    public WidgetSizer(Context context, int appWidgetId, Bundle options) {
        // Computed in both branches but only read when options are present, where a positive value
        // caps the base size.
        heightDp = ResponsiveHeights.heightDp(context, appWidgetId, MusicSimpleR.class.getName());
        if (options != null) {
            // A missing key reads as 0. With minWidth 0 the base size is 0, and content width and
            // padding drop to their floor of 1.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = settings.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = settings.getInt("widget_max_width_for_scaling", 200);

            int dynamicSize;
            // Short widgets take their size from the width, capped by maxWidthForScaling; taller
            // ones use the smaller side. For example, minWidth 250 and minHeight 110 with the
            // default thresholds give 110 < 145, so min(250, 200) = 200, and a heightDp of 180
            // then lowers it to 180.
            if (minHeight < minHeightThreshold) {
                dynamicSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                dynamicSize = Math.min(minWidth, minHeight);
            }

            if (heightDp > 0) {
                dynamicSize = Math.min(dynamicSize, heightDp);
            }
            float density = context.getResources().getDisplayMetrics().density;
            minDimension = dynamicSize;
            // Continuing the example: outerPad is 3.6 and rawContentWidth is 250 - 180*0.24 =
            // 206.8. At density 2, contentWidth is 413, padding is 7 and controlSize is (int)
            // 53.64 = 53.
            float outerPad = dynamicSize * 0.02f;
            float rawContentWidth = minWidth - dynamicSize * 0.12f * 2.0f;
            if (rawContentWidth < outerPad) {
                // When the side insets would leave less than outerPad, the width falls back to the
                // larger of minWidth and twice the base size.
                rawContentWidth = Math.max(minWidth, dynamicSize * 2.0f);
            }
            contentWidth = Math.max(1, (int) (rawContentWidth * density));
            padding = Math.max(1, (int) (outerPad * density));
            // minDimension, textSafePadding and controlSize stay in dp; only contentWidth and
            // padding are converted to pixels.
            textSafePadding = dynamicSize;
            controlSize = (int) (dynamicSize * 0.298f);
        } else {
            // Fixed values used when the host passes no options.
            minDimension = 168;
            controlSize = 57;
            textSafePadding = 5;
            padding = 1;
            contentWidth = 1;
        }
    }
}
