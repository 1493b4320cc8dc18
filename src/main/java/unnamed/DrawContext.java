package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * The drop shadow a Lottie content draws with (Lottie's DropShadow): its blur radius, offset and
 * colour; applyShadow sets it on a paint at the given alpha (0-255) times the colour's own alpha.
 */
public final class DrawContext {
    public float radius;
    public float dx;
    public float dy;
    public int color;

    public void applyShadow(int alpha, Paint paint) {
        int shadowAlpha = Math.round(Color.alpha(color) * (alpha / 255f));
        if (radius <= 0f || shadowAlpha <= 0) {
            paint.clearShadowLayer();
            return;
        }
        paint.setShadowLayer(Math.max(radius, Float.MIN_VALUE), dx, dy, Color.argb(shadowAlpha, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
