package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;

/**
 * Receives the screenshot of a relocation pass, drops a pass whose page
 * moved underneath it, and otherwise hands the bitmap over to a background
 * measure thread.
 */
public final class WidgetRelocator2 implements BitmapCallback {
    public final Context context;
    public final float startPosition;
    public final ArrayList widgets;
    public final GlassAccessibilityService service;
    public final BitmapCallback[] listeners;

    public WidgetRelocator2(Context context, float startPosition, ArrayList widgets,
                            GlassAccessibilityService service, BitmapCallback[] listeners) {
        this.context = context;
        this.startPosition = startPosition;
        this.widgets = widgets;
        this.service = service;
        this.listeners = listeners;
    }

    /**
     * Compares the cached page offset now with the one at pass start. If either is -1 (unknown),
     * the check is skipped and the shot is measured.
     */
    @Override public void onBitmap(Bitmap raw) {
        float endPosition = WidgetPlacementTracker.getCachedOffset(context);
        // Any shift above 0.0001 counts as movement: 0.5 -> 0.5002 is discarded, 0.5 -> 0.50005 is
        // kept.
        if (startPosition != -1f && endPosition != -1f
                && Math.abs(endPosition - startPosition) > 0.0001f) {
            // The page started flipping (or was still flipping) while the
            // screenshot was taken — discard it and try again once settled.
            Log.d("WidgetRelocator", "Page moved during the pass (" + startPosition
                    + " -> " + endPosition + ") — discarding it");
            // Cleanup order: free the bitmap, restore the widgets, end the pass and stamp its
            // time, then cancel any pending restore task, since the widgets are already restored.
            raw.recycle();
            WidgetRelocator.restoreWidgets(context, widgets);
            WidgetRelocator.passActive = false;
            WidgetRelocator.lastPassTime = SystemClock.elapsedRealtime();
            if (WidgetRelocator.restoreTask != null) {
                WidgetRelocator.mainHandler.removeCallbacks(WidgetRelocator.restoreTask);
                WidgetRelocator.restoreTask = null;
            }
            // Try once more after the page settles — but only once, so a page
            // that keeps moving just waits for the next trigger.
            if (WidgetRelocator.relocateDepth < 1) {
                WidgetRelocator.relocateDepth++;
                WidgetRelocator.mainHandler.postDelayed(
                        new WidgetUpdateTask9(context, 16), 1200L);
            } else {
                Log.d("WidgetRelocator", "Pass discarded twice — giving up until the next trigger");
            }
            return;
        }
        // Measuring runs off the main thread. The bitmap and end offset go to that thread, so the
        // bitmap is not recycled here.
        new Thread(new MeasureTask(context, widgets, raw,
                endPosition, service, listeners), "GlassRelocatorMeasure").start();
    }

    /**
     * Same cleanup as a discarded pass, but with no retry and no bitmap to free.
     */
    @Override public void onError(String message) {
        Log.w("WidgetRelocator", "Screenshot failed: " + message);
        WidgetRelocator.restoreWidgets(context, widgets);
        WidgetRelocator.passActive = false;
        WidgetRelocator.lastPassTime = SystemClock.elapsedRealtime();
        if (WidgetRelocator.restoreTask != null) {
            WidgetRelocator.mainHandler.removeCallbacks(WidgetRelocator.restoreTask);
            WidgetRelocator.restoreTask = null;
        }
    }
}
