package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An offscreen buffer a Lottie layer draws its children into, to be composed back at once
 * (Lottie's OffscreenLayer): begin opens a layer of the canvas over bounds with the alpha of op,
 * end composes it back. (The drop shadow of op is drawn by the children themselves here.)
 */
public final class LayerBuffer {
    private final Paint paint = new Paint();
    private Canvas canvas;
    private int saveCount;

    public Canvas begin(Canvas parent, RectF bounds, MultiPurposeHolder op) {
        paint.setAlpha(op.alpha);
        canvas = parent;
        saveCount = parent.saveLayer(bounds, paint);
        return parent;
    }

    public void end() {
        if (canvas != null) {
            canvas.restoreToCount(saveCount);
            canvas = null;
        }
    }
}
