package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;

/**
 * A Lottie layer with nothing to draw (Lottie's NullLayer): it exists to be the parent of other
 * layers, so drawing it draws nothing and its bounds stay empty.
 */
public final class EmptyLayer extends AnimationLayer {
    public EmptyLayer(LottieDrawable drawable, LayerModel layerModel) {
        super(drawable, layerModel);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow) {
        // A null layer has no content of its own.
    }
}
