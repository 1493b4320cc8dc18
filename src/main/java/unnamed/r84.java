package unnamed;

import android.graphics.RectF;

/** A preset arc shape over its bounds ({@link ArcPathCache#arcPresets}). */
public final class r84 {
    public final int shape;
    public final RectF bounds;

    public r84(int shape, RectF bounds) {
        this.shape = shape;
        this.bounds = bounds;
    }
}
