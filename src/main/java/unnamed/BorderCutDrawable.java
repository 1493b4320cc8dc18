package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

/**
 * The "border cut" edge of the glass preview: a thin white rim just inside the rounded shape,
 * brighter on two opposite diagonals and fainter on the axes, like the baked glass's cut edge.
 */
public final class BorderCutDrawable extends Drawable {
    public final float cornerRadius;
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderCutDrawable(float cornerRadius, float density) {
        this.cornerRadius = cornerRadius;
        this.density = density;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) return;
        // 0.8 dp wide, at least 1 px, drawn half a stroke inside the bounds.
        float stroke = Math.max(density * 0.8f, 1f);
        float inset = stroke / 2f;
        RectF rect = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        float radius = Math.max(0f, Math.min(cornerRadius, Math.min(bounds.width(), bounds.height()) / 2f) - inset);
        int base = 0x40FFFFFF;
        int bright = 0x80FFFFFF;
        int faint = 0x20FFFFFF;
        paint.setStrokeWidth(stroke);
        paint.setShader(new SweepGradient(bounds.exactCenterX(), bounds.exactCenterY(),
                new int[]{base, bright, base, faint, base, bright, base, faint, base},
                new float[]{0f, .125f, .25f, .375f, .5f, .625f, .75f, .875f, 1f}));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
