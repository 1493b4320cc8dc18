package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;

/**
 * What a wallpaper change needs to know about the glass: whether the app's live glass wallpaper
 * runs, whether the widgets hold baked glass, and the glass wallpaper preferences.
 */
public final class GlassState {

    /** When the wallpaper was last captured for the widgets; 0 means a capture is due. */
    public static volatile long lastCaptureTime;

    private GlassState() {}

    /** Whether the app's live glass wallpaper is the system's wallpaper now. */
    public static boolean isLiveWallpaperActive(Context context) {
        return WidgetPlacementTracker.isEngineActive(context);
    }

    /**
     * Whether any placed widget holds a baked (captured) crop of the wallpaper that its glass is
     * blurred from.
     */
    public static boolean hasBakedGlass(Context context) {
        for (int widgetId : WidgetPlacementTracker.getWidgetIds(context)) {
            if (WallpaperBlurHelper.hasCleanBitmap(context, widgetId)) {
                return true;
            }
        }
        return false;
    }

    /** Redraws every widget, debounced like the placement tracker's other refreshes. */
    public static void refreshWidgets(Context context) {
        WidgetPlacementTracker.scheduleRefresh(context);
    }

    /** Marks (or clears) that the glass wallpaper should be offered back to the user. */
    public static void setRestorePending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("restore_pending", pending).apply();
    }

    /** The glass wallpaper preferences (setup flag, photo, offsets). */
    public static SharedPreferences prefs(Context context) {
        return WidgetPlacementTracker.getPrefs(context);
    }
}
