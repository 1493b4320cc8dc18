/*
 * Clamps a requested crop rectangle to a captured source bitmap and, unless dynamic glass is on,
 * saves a clean crop and its blurred version for the activity's widget before baking candidates
 * from the full source. It first clears the stale-blur flag, recycles the source on every return
 * path, and ends by passing the originally requested, unclamped rectangle to onCaptureSaved.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;

public final class CropBakeTask implements Runnable {

    public final WidgetConfigureActivity activity;
    public final int cropX;
    public final int cropY;
    public final int cropWidth;
    public final int cropHeight;
    public final Bitmap source;

    public CropBakeTask(WidgetConfigureActivity activity, int cropX, Bitmap source, int cropY, int cropWidth, int cropHeight) {
        this.activity = activity;
        this.cropX = cropX;
        this.source = source;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    @Override
    public void run() {
        int i = WidgetConfigureActivity.lastWidgetId;
        WidgetConfigureActivity activity = this.activity;
        WidgetPlacementTracker.setBlurStale(activity.getApplicationContext(), false);
        // The origin is clamped into the bitmap first, then width and height are cut to what fits
        // right of and below it; for example, a 1080-wide source with cropX 1200 gives cropX 1079
        // and a width of at most 1.
        int cropX = Math.max(0, Math.min(this.cropX, this.source.getWidth() - 1));
        int cropY = Math.max(0, Math.min(this.cropY, this.source.getHeight() - 1));
        int cropWidth = Math.min(this.cropWidth, this.source.getWidth() - cropX);
        int cropHeight = Math.min(this.cropHeight, this.source.getHeight() - cropY);
        // Reached with a non-positive requested size or an empty source, since a clamped origin in
        // a non-empty bitmap always leaves at least one pixel.
        if (cropWidth <= 0 || cropHeight <= 0) {
            Log.e("WidgetConfigure", "Invalid crop: " + cropX + "," + cropY + " " + cropWidth + "x" + cropHeight);
            this.source.recycle();
            this.activity.onCaptureSaved(this.cropX, this.cropY, this.cropWidth, this.cropHeight);
            return;
        }
        if (!WidgetPlacementTracker.isDynamicGlass(this.activity.getApplicationContext())) {
            // The clean crop is saved before blurring, the blur uses this widget's configured
            // corner radius, and a null blur result skips the save and the provider refresh.
            Bitmap createBitmap = Bitmap.createBitmap(this.source, cropX, cropY, cropWidth, cropHeight);
            WallpaperBlurHelper.saveCleanBitmap(this.activity.getApplicationContext(), this.activity.widgetId, createBitmap);
            Context applicationContext = this.activity.getApplicationContext();
            Context applicationContext2 = this.activity.getApplicationContext();
            Bitmap blurBitmapFromConfig = WallpaperBlurHelper.blurBitmapFromConfig(applicationContext, createBitmap, cropWidth, cropHeight, WidgetConfigureActivity.getRadiusForWidget(this.activity.widgetId, applicationContext2));
            if (blurBitmapFromConfig != null) {
                WallpaperBlurHelper.saveBlurBitmap(this.activity.getApplicationContext(), this.activity.widgetId, blurBitmapFromConfig);
                this.activity.refreshWidgetProvider();
                WidgetUtils.appendSizeAndLog(new StringBuilder("Blur applied: "), cropWidth, "x", cropHeight, "WidgetConfigure");
            }
            this.activity.markTiming("bake");
            // bakeCandidates reads the full source, so the recycle below has to stay after it.
            this.activity.bakeCandidates(this.source, true);
        } else {
            // In dynamic glass mode nothing is cropped or blurred; the provider is refreshed and
            // candidates are baked with the flag set to false.
            Log.d("WidgetConfigure", "Wallpaper owns glass — skipping clean/blur bake (rect + stamps only), the crop would photograph the running panel");
            this.activity.refreshWidgetProvider();
            this.activity.bakeCandidates(this.source, false);
        }
        this.source.recycle();
        this.activity.markTiming("neighbours");
        this.activity.onCaptureSaved(this.cropX, this.cropY, this.cropWidth, this.cropHeight);
    }
}
