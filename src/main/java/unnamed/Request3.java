package unnamed;

/**
 * Converts between dp, sp and pixels for one screen (Compose Density): getDensity is pixels per
 * dp, getFontScale sp per dp. Every conversion derives from those two; sp values are packed
 * TextUnits, sizes packed pairs of float bits (width high, height low).
 */
public interface Request3 {
    float getDensity();

    float getFontScale();

    /** Same as getDensity. */
    default float densityValue() {
        return getDensity();
    }

    /** dp to whole pixels, rounded; an infinite length stays unbounded. */
    default int roundToPx(float dp) {
        float px = dp * getDensity();
        return Float.isInfinite(px) ? Integer.MAX_VALUE : Math.round(px);
    }

    /** Same as roundToPx. */
    default int toPx(float dp) {
        return roundToPx(dp);
    }

    /** dp to pixels. */
    default float toPxFromDp(float dp) {
        return dp * getDensity();
    }

    /** Pixels to dp. */
    default float toPxFromDpFloat(float px) {
        return px / getDensity();
    }

    /** An sp value to dp. */
    default float toDp(long sp) {
        return Float.intBitsToFloat((int) (sp & 4294967295L)) * getFontScale();
    }

    /** An sp value to pixels. */
    default float toDpFromSp(long sp) {
        return toDp(sp) * getDensity();
    }

    /** dp to an sp value. */
    default long toSp(float dp) {
        return 4294967296L | (Float.floatToRawIntBits(dp / getFontScale()) & 4294967295L);
    }

    /** Pixels to an sp value. */
    default long toDpFromPx(float px) {
        return toSp(px / getDensity());
    }

    /** A size in pixels to the same size in dp. */
    default long toSpFromSize(long size) {
        float width = Float.intBitsToFloat((int) (size >> 32)) / getDensity();
        float height = Float.intBitsToFloat((int) (size & 4294967295L)) / getDensity();
        return ((long) Float.floatToRawIntBits(width) << 32) | (Float.floatToRawIntBits(height) & 4294967295L);
    }

    /** A size in dp to the same size in pixels. */
    default long roundToPxFromSp(long dpSize) {
        float width = Float.intBitsToFloat((int) (dpSize >> 32)) * getDensity();
        float height = Float.intBitsToFloat((int) (dpSize & 4294967295L)) * getDensity();
        return ((long) Float.floatToRawIntBits(width) << 32) | (Float.floatToRawIntBits(height) & 4294967295L);
    }

    /** Same as toPxFromDp. */
    default float toPixels(float dp) {
        return toPxFromDp(dp);
    }
}
