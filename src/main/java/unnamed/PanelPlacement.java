package unnamed;

import android.graphics.Rect;

/**
 * Where the wallpaper draws one glass panel: its frame on the surface, the scale the wallpaper is
 * drawn at, and the window offset and width it was laid out for. GlassLayer.forRegion builds a
 * layer for it and glassRenderNodeCurrent tells whether a layer still fits it.
 */
public final class PanelPlacement {
    public final Rect bounds;
    public final float scale;
    public final int windowX;
    public final int windowY;
    public final int windowWidth;

    public PanelPlacement(Rect bounds, float scale, int windowX, int windowY, int windowWidth) {
        this.bounds = bounds;
        this.scale = scale;
        this.windowX = windowX;
        this.windowY = windowY;
        this.windowWidth = windowWidth;
    }
}
