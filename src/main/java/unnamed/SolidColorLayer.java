package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;

/**
 * A Lottie layer filled with one colour (Lottie's SolidLayer): a rectangle of the layer model's
 * solid size in its solid colour, the colour's alpha times the parent's.
 */
public final class SolidColorLayer extends AnimationLayer {
    private final Paint paint = new ShapePaint(Paint.ANTI_ALIAS_FLAG, 0);
    private final Path path = new Path();
    private final float[] points = new float[8];
    private final RectF rect = new RectF();

    public SolidColorLayer(LottieDrawable drawable, LayerModel layerModel) {
        super(drawable, layerModel);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(layerModel.solidColor);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow) {
        int backgroundAlpha = Color.alpha(layerModel.solidColor);
        if (backgroundAlpha == 0) {
            return;
        }
        int alpha = (int) (parentAlpha / 255f * backgroundAlpha / 255f * 255f);
        paint.setColor(layerModel.solidColor);
        paint.setAlpha(alpha);
        if (shadow != null) {
            shadow.applyShadow(alpha, paint);
        } else {
            paint.clearShadowLayer();
        }
        if (alpha > 0) {
            points[0] = 0;
            points[1] = 0;
            points[2] = layerModel.solidWidth;
            points[3] = 0;
            points[4] = layerModel.solidWidth;
            points[5] = layerModel.solidHeight;
            points[6] = 0;
            points[7] = layerModel.solidHeight;
            parentMatrix.mapPoints(points);
            path.reset();
            path.moveTo(points[0], points[1]);
            path.lineTo(points[2], points[3]);
            path.lineTo(points[4], points[5]);
            path.lineTo(points[6], points[7]);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        rect.set(0, 0, layerModel.solidWidth, layerModel.solidHeight);
        boundsMatrix.mapRect(rect);
        outBounds.set(rect);
    }
}
