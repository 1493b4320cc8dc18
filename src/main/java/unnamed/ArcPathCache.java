/*
 * Builds seven arc presets once, all over the square from -1 to 1, and a static table that pairs
 * each preset with the next. Each instance also owns its own Path and Matrix tied to an owner.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcPathCache {

    /**
     * All seven presets share the same bounds from -1 to 1; only the ArcShapes argument differs
     * between them.
     */
    public static final ArcPreset[] arcPresets = new ArcPreset[]{
            ArcShapes.d(ArcShapes.g, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            ArcShapes.d(ArcShapes.f, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            ArcShapes.d(ArcShapes.c, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            ArcShapes.d(ArcShapes.b, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            ArcShapes.d(ArcShapes.d, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            ArcShapes.d(ArcShapes.e, new RectF(-1.0F, -1.0F, 1.0F, 1.0F)),
            ArcShapes.d(ArcShapes.a, new RectF(-1.0F, -1.0F, 1.0F, 1.0F))
    };
    /**
     * Its size matches arcPresets and the static block fills it. For example, entry 6 pairs preset
     * 6 with preset 0, because 7 % 7 = 0.
     */
    public static final ObjectPair[] arcCache = new ObjectPair[7];
    public final Path path;
    public final Matrix matrix;
    public final ArcPathCacheOwner owner;

    static {

        int i = 0;

        int length = arcPresets.length;
        while (i < length) {

            // pair each preset with the next one, wrapping around to the first
            int nextIndex = (i + 1) % arcPresets.length;
            ObjectPair arcCacheEntry = new ObjectPair(arcPresets[i], arcPresets[nextIndex]);
            arcCache[i] = arcCacheEntry;
            ++i;
        }
    }

    /**
     * Each instance gets a fresh Path and Matrix, while the two static arrays are shared by all
     * instances.
     */
    public ArcPathCache(ArcPathCacheOwner owner) {
        this.owner = owner;
        this.path = new Path();
        this.matrix = new Matrix();
    }
}
