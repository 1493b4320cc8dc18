package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;

/**
 * Capture without the accessibility service, on the blur thread: the widget's rect is cut out of
 * the wallpaper, blurred and saved like a found neighbour, then the rect itself is saved.
 */
public final class FallbackCaptureTask implements Runnable {
    public final WidgetConfigureActivity activity;
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public FallbackCaptureTask(WidgetConfigureActivity activity, int x, int y, int width, int height) {
        this.activity = activity;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        WidgetConfigureActivity a = this.activity;
        if (a.finished) return;
        Context context = a.getApplicationContext();
        int id = a.widgetId;
        try {
            // No crop when the wallpaper engine owns the glass or the wallpaper cannot be read;
            // the rect is still saved below.
            Bitmap clean = WallpaperBlurHelper.getWallpaperCrop(context, x, y, width, height);
            if (clean != null) {
                WallpaperBlurHelper.saveCleanBitmap(context, id, clean);
                Bitmap blurred = WallpaperBlurHelper.blurBitmapFromConfig(context, clean, width, height,
                        WidgetConfigureActivity.getRadiusForWidget(id, context));
                if (blurred != null) WallpaperBlurHelper.saveBlurBitmap(context, id, blurred);
            }
        } catch (Exception e) {
            Log.e("WidgetConfigure", "Fallback capture failed for " + id, e);
        }
        a.markTiming("fallback");
        a.refreshWidgetProvider();
        a.onCaptureSaved(x, y, width, height);
    }
}
