package unnamed;

/**
 * Interpolation helpers of Lottie (its MiscUtils).
 */
public final class MathHelper {
    private MathHelper() {
    }

    /** The value a fraction of the way from a to b: lerp(10, 20, 0.25f) is 12.5. */
    public static float lerp(float a, float b, float fraction) {
        return a + fraction * (b - a);
    }
}
