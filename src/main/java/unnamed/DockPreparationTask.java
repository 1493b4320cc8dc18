/*
 * A Runnable that builds the dock's blurred panel from the wallpaper bounds and scale, then posts
 * the outcome to the engine's main handler as a DockResultTask. Preparation errors, including
 * OutOfMemoryError, are logged rather than thrown, and the result task is posted even then, with a
 * null panel. The size, corner radius, extras, bounds and scaleY are passed through to that task
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import java.util.Map;

public final class DockPreparationTask implements Runnable {
    public final GlassWallpaperEngine host;
    public final Context context;
    public final Rect bounds;
    public final float scaleX;
    public final float scaleY;
    public final int width;
    public final int height;
    public final int cornerRadius;
    public final Map extras;

    public DockPreparationTask(GlassWallpaperEngine host, Context context, Rect bounds, float scaleX, float scaleY, int width, int height, int cornerRadius, Map extras) {
        this.host = host;
        this.context = context;
        this.bounds = bounds;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.extras = extras;
    }

    @Override
    public final void run() {
        ProfilePanel blurredBitmap = null;
        try {
            blurredBitmap = ProfilePanel.prepare(
                    context, bounds, scaleX, scaleY, host.shaderSource);
        } catch (OutOfMemoryError | Exception error) {
            Log.w("GlassWallpaperService", "Dock preparation failed; retaining the current surface", error);
        }
        // Posting happens after the try in every case, so the main-thread side always runs and
        // must accept a null panel.
        host.mainHandler.post(new DockResultTask(
                host, width, height, cornerRadius, blurredBitmap, extras, bounds, scaleY));
    }
}
