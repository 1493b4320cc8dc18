package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;

/**
 * A Lottie layer of text (Lottie's TextLayer, without its per-character animators): the layer
 * model's text in its colour and size, its first baseline at the text size, at the parent's
 * alpha.
 */
public final class TextContentLayer extends AnimationLayer {
    private final Paint paint = new ShapePaint(Paint.ANTI_ALIAS_FLAG, 0);
    private final Rect textBounds = new Rect();

    public TextContentLayer(LottieDrawable drawable, LayerModel layerModel) {
        super(drawable, layerModel);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow) {
        String text = layerModel.text;
        if (text == null || text.isEmpty()) {
            return;
        }
        paint.setColor(layerModel.textColor);
        paint.setAlpha((int) (Color.alpha(layerModel.textColor) * parentAlpha / 255f));
        paint.setTextSize(layerModel.textSize);
        if (shadow != null) {
            shadow.applyShadow(parentAlpha, paint);
        } else {
            paint.clearShadowLayer();
        }
        canvas.save();
        canvas.concat(parentMatrix);
        canvas.drawText(text, 0, layerModel.textSize, paint);
        canvas.restore();
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        String text = layerModel.text;
        if (text != null && !text.isEmpty()) {
            paint.setTextSize(layerModel.textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            outBounds.set(textBounds.left, textBounds.top + layerModel.textSize, textBounds.right, textBounds.bottom + layerModel.textSize);
            boundsMatrix.mapRect(outBounds);
        }
    }
}
