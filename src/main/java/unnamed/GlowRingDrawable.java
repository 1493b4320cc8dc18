/*
 * Draws a blurred glow stroke around a rounded rectangle that fills the bounds, blended
 * additively. Each draw recomputes the radius, stroke width, sweep-gradient colours and blur from
 * the constructor values and the current bounds. It then clips to the rounded shape, so only the
 * inner half of the stroke shows. Calls to setAlpha and setColorFilter have no effect.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

public final class GlowRingDrawable extends Drawable {
    public final Paint paint;
    public final Path path = new Path();
    public final float cornerRadius;
    public final float scale;
    public final float strokeWidth;
    public final float alpha;

    public GlowRingDrawable(float cornerRadius, float scale, float strokeWidth, float alpha) {
        super();
        this.cornerRadius = cornerRadius;
        this.scale = scale;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.STROKE);
        Paint paint = this.paint;
        // ADD blending sums the glow with the pixels beneath instead of covering them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
    }

    @Override  // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        float corner;
        Rect bounds = getBounds();
        int xSize = bounds.width();
        int ySize = bounds.height();
        // Empty or inverted bounds draw nothing.
        if (xSize > 0 && ySize > 0) {
            corner = Math.min(xSize, ySize) / 2.0f;
            // Keeps the radius between 0 and half the shorter side; bounds of 100 by 40 with
            // cornerRadius 30 give corner 20 and radius 20.
            float radius = Math.min(Math.max(this.cornerRadius, 0.0f), corner);
            // The glow width is never below one pixel.
            float glowWidth = Math.max(this.strokeWidth * this.scale, 1.0f);
            // The alpha fraction becomes the top byte of an ARGB colour; alpha 0.5 gives
            // round(127.5) = 128 in that byte.
            int topAlpha = Math.round(this.alpha * 255.0f) << 24;
            int colorTop = 16777215 | topAlpha;
            int outer = WidgetHelper.scaleAndRound(this.alpha, 255.0f, 0.707f) << 24;
            int colorMid = outer | 16777215;
            // The stroke is centred on the path edge and the clip removes its outer half, so the
            // width is doubled to leave the full glow visible. With glowWidth 2.5 and corner 20,
            // the width is ceil(2.5) * 2 = 6.
            float strokeWidth = (float) Math.ceil(Math.min(glowWidth, corner)) * 2.0f;
            Paint paint = this.paint;
            paint.setStrokeWidth(strokeWidth);
            float centerX = bounds.left + (xSize / 2.0f);
            float centerY = bounds.top + (ySize / 2.0f);
            // Nine stops at eighth turns repeat the same four-colour pattern twice around the
            // ring.
            int[] colors = new int[]{colorMid, colorTop, colorMid, 16777215, colorMid, colorTop, colorMid, 16777215, colorMid};
            paint.setShader(new SweepGradient(centerX, centerY, colors, new float[]{0.0f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.0f}));
            // The blur radius is half the glow width, but at least 0.5, because BlurMaskFilter
            // requires a positive radius.
            float blurRadius = Math.max(glowWidth / 2.0f, 0.5f);
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            RectF rectF = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
            Path path = this.path;
            // The path object is reused across draws, so it is reset before the new shape is
            // added.
            path.reset();
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            // Restoring to the saved count keeps the clip from leaking past this draw.
            int count = canvas.save();
            canvas.clipPath(path);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            canvas.restoreToCount(count);
        }
    }

    @Override  // android.graphics.drawable.Drawable
    public final void setAlpha(int a1) {
    }

    @Override  // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter a1) {
    }

    @Override  // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return -3;
    }
}
