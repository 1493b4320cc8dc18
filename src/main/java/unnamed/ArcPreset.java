package unnamed;

import android.graphics.RectF;

/** A preset arc shape over its bounds ({@link ArcPathCache#arcPresets}). */
public final class ArcPreset {
    public final int shape;
    public final RectF bounds;

    public ArcPreset(int shape, RectF bounds) {
        this.shape = shape;
        this.bounds = bounds;
    }
}
