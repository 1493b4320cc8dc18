package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.renroza.liquidglass.widgets.helper.BlurConfig;

/**
 * The liquid dock's glass panel on the wallpaper: where it sits on the surface, its glass layer
 * (built at the origin: the frame driver translates to bounds before drawing it) and whether it
 * is hidden.
 */
public final class ProfilePanel {
    public final Rect bounds;
    public final GlassLayer layer;
    public boolean hidden;

    public ProfilePanel(Rect bounds, GlassLayer layer) {
        this.bounds = bounds;
        this.layer = layer;
    }

    /**
     * Builds the dock's glass for bounds (surface pixels). scaleX is the display density, scaleY
     * the dock's corner as a fraction of half its height (DockSettings' corner). Returns null for
     * an empty rect.
     */
    public static ProfilePanel prepare(Context context, Rect bounds, float scaleX, float scaleY, String shaderSource) {
        int w = bounds.width();
        int h = bounds.height();
        float density = scaleX > 0f ? scaleX : context.getResources().getDisplayMetrics().density;
        float cornerPx = Math.max(0f, scaleY) * h / 2f;
        GlassLayer layer = GlassLayer.forRegion(context, new PanelPlacement(new Rect(0, 0, w, h), 1f, 0, -1, w),
                BlurConfig.load(context), density, cornerPx / density, shaderSource);
        return layer == null ? null : new ProfilePanel(new Rect(bounds), layer);
    }

    public void release() {
        layer.release();
    }
}
