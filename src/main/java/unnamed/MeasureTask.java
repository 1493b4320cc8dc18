package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;

/**
 * Measures a relocation screenshot off the main thread (WidgetRelocator2 starts it): finds the
 * markers and saves the positions. When the first shot of a series misses markers of widgets
 * saved on this page, the still-painted widgets are photographed once more through the same
 * callback before anything counts as absent; otherwise the pass ends (WidgetRestoreTask mode 1
 * restores the widgets and then checks the host views for unexplained ones).
 */
public final class MeasureTask implements Runnable {
    public final Context context;
    public final ArrayList widgets;
    public final Bitmap bitmap;
    public final float offset;
    public final GlassAccessibilityService service;
    public final BitmapCallback[] listeners;

    public MeasureTask(Context context, ArrayList widgets, Bitmap bitmap, float offset,
                       GlassAccessibilityService service, BitmapCallback[] listeners) {
        this.context = context;
        this.widgets = widgets;
        this.bitmap = bitmap;
        this.offset = offset;
        this.service = service;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        try {
            WidgetRelocator.relocateFromScreenshot(context, widgets, bitmap, offset);
        } catch (Exception e) {
            Log.e("WidgetRelocator", "Measuring the screenshot failed", e);
        } finally {
            bitmap.recycle();
        }
        if (WidgetRelocator.pendingAbsent > 0 && WidgetRelocator.currentPage < 1) {
            WidgetRelocator.currentPage++;
            Log.d("WidgetRelocator", WidgetRelocator.pendingAbsent
                    + " marker(s) missing on the first shot \u2014 taking one more");
            WidgetRelocator.mainHandler.postDelayed(new AccessibilityTask(service, listeners, 0), 450L);
            return;
        }
        WidgetRelocator.mainHandler.post(new WidgetRestoreTask(1, context, widgets));
    }
}
