package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A content of a Lottie layer that draws (Lottie's DrawingContent): draw paints it with the
 * parent matrix, alpha (0-255) and drop shadow, getBounds gives what it covers, and
 * addValueCallback sets a value callback on one of its properties (a LottieProperty).
 */
public interface DrawableContent extends ShapeContent {
    void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow);

    void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents);

    void addValueCallback(ImmutableStringList callback, Object property);
}
