package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.utils.Utils;

/**
 * A Lottie layer that shows an image of the animation (Lottie's ImageLayer): the bitmap the
 * drawable holds for the layer's refId, at the screen density, at the parent's alpha.
 */
public final class BitmapLayer extends AnimationLayer {
    private final Paint paint = new ShapePaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public BitmapLayer(LottieDrawable drawable, LayerModel layerModel) {
        super(drawable, layerModel);
    }

    private Bitmap getBitmap() {
        return layerModel.refId == null ? null : drawable.getBitmapForId(layerModel.refId);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float density = Utils.dpScale();
        paint.setAlpha(parentAlpha);
        canvas.save();
        canvas.concat(parentMatrix);
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dst.set(0, 0, bitmap.getWidth() * density, bitmap.getHeight() * density);
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.restore();
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            outBounds.set(0, 0, bitmap.getWidth() * Utils.dpScale(), bitmap.getHeight() * Utils.dpScale());
            boundsMatrix.mapRect(outBounds);
        }
    }
}
