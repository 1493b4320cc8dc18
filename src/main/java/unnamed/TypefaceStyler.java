package unnamed;

import android.graphics.Typeface;

/**
 * Typeface helpers.
 */
public final class TypefaceStyler {
    private TypefaceStyler() {
    }

    /** The typeface of the same family with the given weight (100 to 1000) and slant. */
    public static Typeface applyStyle(Typeface typeface, int weight, boolean italic) {
        return Typeface.create(typeface, weight, italic);
    }
}
