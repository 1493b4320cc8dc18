package unnamed;

import android.graphics.RectF;

/** The seven arc shapes a to g, and d, which places one over its bounds. */
public final class ArcShapes {
    public static final int a = 0;
    public static final int b = 1;
    public static final int c = 2;
    public static final int d = 3;
    public static final int e = 4;
    public static final int f = 5;
    public static final int g = 6;

    public static ArcPreset d(int shape, RectF bounds) {
        return new ArcPreset(shape, new RectF(bounds));
    }
}
