/*
 * Runs one wallpaper capture for a widget being configured. It crops the wallpaper to the given
 * rectangle and saves that crop unblurred, then requests a blurred crop of the same rectangle at
 * the widget's configured radius and saves that too. The widget provider is refreshed only when a
 * blurred bitmap was produced. In both cases the activity receives the crop rectangle through
 * onCaptureSaved.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;

/**
 * Task to crop and blur the wallpaper for a widget
 */
public final class WallpaperBlurTask2 implements Runnable {
    public final WidgetConfigureActivity activity;
    public final int cropX;
    public final int cropY;
    public final int cropWidth;
    public final int cropHeight;

    public WallpaperBlurTask2(WidgetConfigureActivity activity, int cropX, int cropY, int cropWidth, int cropHeight) {
        this.activity = activity;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    @Override
    public final void run() {
        // Pass cropping parameters to the helper
        Bitmap cropped = WallpaperBlurHelper.getWallpaperCrop(activity.getApplicationContext(), cropX, cropY, cropWidth, cropHeight);
        // A failed crop skips only the clean save; the blur request below still runs on its own.
        if (cropped != null) {
            WallpaperBlurHelper.saveCleanBitmap(activity.getApplicationContext(), activity.widgetId, cropped);
        }
        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                activity.getApplicationContext(), cropX, cropY, cropWidth, cropHeight, WidgetConfigureActivity.getRadiusForWidget(activity.widgetId, activity.getApplicationContext())
        );
        if (blurred != null) {
            WallpaperBlurHelper.saveBlurBitmap(activity.getApplicationContext(), activity.widgetId, blurred);
            activity.refreshWidgetProvider();
        } else {
            // Don't wipe the previous look if the fallback blur produced nothing.
            Log.w("WidgetConfigure",
                    "Fallback blur produced nothing for widget " + activity.widgetId + " \u2014 widget keeps its previous look");
        }
        // Called on both outcomes, so the activity records the rectangle even when no new blur was
        // saved.
        activity.onCaptureSaved(cropX, cropY, cropWidth, cropHeight);
    }
}
