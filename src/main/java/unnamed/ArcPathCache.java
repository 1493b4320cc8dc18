package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcPathCache {

    /**
     * Seven presets, all over the square from -1 to 1. Their order matters because arcCache pairs
     * each one with its neighbour.
     */
    public static final r84[] arcPresets = new r84[]{
            as2.d(as2.g, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            as2.d(as2.f, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            as2.d(as2.c, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            as2.d(as2.b, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            as2.d(as2.d, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            as2.d(as2.e, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            as2.d(as2.a, new RectF(-1.0F, -1.0F, 1.0F, 1.0F))
    };
    /**
     * Must have the same length as arcPresets. Index 6 holds preset 6 paired with preset 0.
     */
    public static final cc[] arcCache = new cc[7];
    /**
     * One path and one matrix per instance.
     */
    public final Path path;
    public final Matrix matrix;
    public final gj2 owner;

    static {

        int i = 0;

        int length = arcPresets.length;
        while (i < length) {

            // pair each preset with the next one, wrapping around to the first
            int nextIndex = (i + 1) % arcPresets.length;
            cc arcCacheEntry = new cc(arcPresets[i], arcPresets[nextIndex]);
            arcCache[i] = arcCacheEntry;
            ++i;
        }
    }

    public ArcPathCache(gj2 owner) {
        this.owner = owner;
        this.path = new Path();
        this.matrix = new Matrix();
    }
}
