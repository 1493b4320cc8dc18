/*
 * Computes layout measurements (margin, spacing, minSide, iconSize, padding) for an app widget.
 * Inputs are its option sizes, two shared preferences (a height threshold defaulting to 145 and a
 * width cap defaulting to 200) and, for the first constructor, a height from ResponsiveHeights.
 * Each constructor maps its derived size onto the five fields in its own way, and null options
 * give fixed defaults. fitsBucket later reads minSide as a mask over the other fields, so its
 * answer depends on which constructor filled them.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.WidgetSize;

public final class WidgetSizeSpec {
    public int margin;
    public int spacing;
    public int minSide;
    public int iconSize;
    public int padding;

    public WidgetSizeSpec() {
    }


    public WidgetSizeSpec(Bundle options, Context context, int appWidgetId, int widgetType) {
        // widgetType 2 uses the MusicSmallR height and converts spacing and padding from dp to
        // pixels; any other value uses the MusicDiskR height and keeps truncated proportions of
        // responsiveSize.
        if (widgetType == 2) {
            int heightCellCount = ResponsiveHeights.heightDp(context, appWidgetId, MusicSmallR.class.getName());
            // In both branches spacing holds the raw ResponsiveHeights value, not a derived gap.
            this.spacing = heightCellCount;
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

                int responsiveSize;
                // A widget shorter than the threshold is sized by its width capped at the
                // preference; otherwise by its smaller side. Example: 180 wide and 100 high with
                // defaults gives min(180, 200) = 180.
                if (minHeight < minHeightThreshold) {
                    responsiveSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    responsiveSize = Math.min(minWidth, minHeight);
                }
                // A zero or negative height from ResponsiveHeights leaves the size uncapped.
                if (heightCellCount > 0) {
                    responsiveSize = Math.min(responsiveSize, heightCellCount);
                }
                float density = context.getResources().getDisplayMetrics().density;
                float spacingDp = responsiveSize * 0.025f;
                // Width minus 12% of the size on each side; for the example, 180 - 43.2 = 136.8
                // dp.
                float paddingDp = minWidth - (responsiveSize * 0.12f * 2.0f);
                // Because responsiveSize never exceeds minWidth, this fallback runs only for a
                // negative minWidth.
                if (paddingDp < spacingDp) {
                    paddingDp = Math.max((float) minWidth, responsiveSize * 2.0f);
                }
                // Converted to pixels and floored at 1; at density 2 the example gives padding 273
                // and margin 9.
                this.padding = Math.max(1, (int) (paddingDp * density));
                this.margin = Math.max(1, (int) (spacingDp * density));
                this.minSide = responsiveSize;
                this.iconSize = responsiveSize;
            } else {
                this.padding = 1;
                this.margin = 1;
                this.minSide = 168;
                this.iconSize = 5;
            }
        } else {
            int heightCellCount = ResponsiveHeights.heightDp(context, appWidgetId, MusicDiskR.class.getName());
            this.spacing = heightCellCount;
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

                int responsiveSize;
                if (minHeight < minHeightThreshold) {
                    responsiveSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    responsiveSize = Math.min(minWidth, minHeight);
                }
                if (heightCellCount > 0) {
                    responsiveSize = Math.min(responsiveSize, heightCellCount);
                }
                // Proportions of the size in dp, truncated; a size of 168 gives padding 15,
                // iconSize 56 and margin 6.
                this.minSide = responsiveSize;
                this.padding = (int) (responsiveSize * 0.09f);
                this.iconSize = (int) (responsiveSize * 0.339f);
                this.margin = (int) (responsiveSize * 0.0407f);
                float density = context.getResources().getDisplayMetrics().density;
                float displayDensity = context.getResources().getDisplayMetrics().density;
            } else {
                this.minSide = 168;
                this.padding = 12;
                this.iconSize = 57;
                this.margin = 5;
            }
        }
    }

    /**
     * Reads sizes through WidgetSize and applies no ResponsiveHeights cap. The pixel values go to
     * margin and spacing, while padding takes responsiveSize itself and iconSize is 29.8% of it.
     */
    public WidgetSizeSpec(Context context, Bundle options) {
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            int responsiveSize;
            if (minHeight < minHeightThreshold) {
                responsiveSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                responsiveSize = Math.min(minWidth, minHeight);
            }
            float density = context.getResources().getDisplayMetrics().density;
            float spacingDp = responsiveSize * 0.02f;
            float paddingDp = minWidth - (responsiveSize * 0.12f * 2.0f);
            // As above, responsiveSize is at most minWidth, so only a negative minWidth reaches
            // this branch.
            if (paddingDp < spacingDp) {
                paddingDp = Math.max((float) minWidth, responsiveSize * 2.0f);
            }
            this.margin = Math.max(1, (int) (paddingDp * density));
            this.spacing = Math.max(1, (int) (spacingDp * density));
            this.minSide = responsiveSize;
            this.iconSize = (int) (responsiveSize * 0.298f);
            this.padding = responsiveSize;
        } else {
            this.margin = 1;
            this.spacing = 1;
            this.minSide = 168;
            this.iconSize = 57;
            this.padding = 5;
        }
    }


    // minSide is read as a bitmask of allowed comparison results (1 = greater, 2 = equal, 4 = less),
    // one 3-bit group per compared field pair.
    public boolean fitsBucket() {
        int mask = this.minSide;
        // Bits 0-2 test margin against iconSize, and a zero group skips that pair. With the
        // default minSide 168 (0xA8), only group 0x70 is non-zero and holds 2. The result is then
        // true exactly when margin equals padding: the type-2 null-options defaults (1, 1) pass,
        // the other defaults (5, 12) fail.
        if ((mask & 0x7) != 0) {
            int flags = (this.margin > this.iconSize ? 1 : (this.margin == this.iconSize ? 2 : 4));
            if ((mask & flags) == 0) return false;
        }
        if ((mask & 0x70) != 0) {
            int flags = (this.margin > this.padding ? 1 : (this.margin == this.padding ? 2 : 4));
            if ((mask & (flags << 4)) == 0) return false;
        }
        if ((mask & 0x700) != 0) {
            int flags = (this.spacing > this.iconSize ? 1 : (this.spacing == this.iconSize ? 2 : 4));
            if ((mask & (flags << 8)) == 0) return false;
        }
        // The last group compares spacing with padding; an empty group accepts without checking.
        if ((mask & 0x7000) == 0) return true;
        int flags = (this.spacing > this.padding ? 1 : (this.spacing == this.padding ? 2 : 4));
        if ((mask & (flags << 12)) != 0) return true;
        return false;
    }
}
