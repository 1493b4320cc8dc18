package unnamed;

import android.graphics.Rect;
import android.util.Log;

import java.util.Map;

/**
 * Hands a dock panel that DockPreparationTask built back to the engine on its main thread. A panel
 * built for another surface size, or for an engine that has gone, is released; a failed build
 * (null panel) keeps the current dock.
 */
public final class DockResultTask implements Runnable {
    public final GlassWallpaperEngine host;
    public final int width;
    public final int height;
    public final int cornerRadius;
    public final ProfilePanel panel;
    public final Map extras;
    public final Rect bounds;
    public final float scaleY;

    public DockResultTask(GlassWallpaperEngine host, int width, int height, int cornerRadius, ProfilePanel panel,
                          Map extras, Rect bounds, float scaleY) {
        this.host = host;
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.panel = panel;
        this.extras = extras;
        this.bounds = bounds;
        this.scaleY = scaleY;
    }

    @Override
    public final void run() {
        GlassWallpaperEngine host = this.host;
        if (host.destroyed || this.width != host.surfaceWidth || this.height != host.surfaceHeight) {
            if (this.panel != null) this.panel.release();
            return;
        }
        if (this.panel == null) return;
        ProfilePanel old = host.blurCache;
        host.blurCache = this.panel;
        if (old != null && old != this.panel) old.release();
        Log.d("GlassWallpaperService", "Dock panel ready at " + this.bounds + ", corner " + this.cornerRadius + " px");
        host.requestFrame();
    }
}
