package unnamed;

/**
 * The colour-space matrices of Material's CAM16 colour appearance model (sRGB to XYZ, XYZ to the
 * CAM16 cone space and back) and sRGB linearisation.
 */
public final class ColorMatrices {
    private ColorMatrices() {
    }

    public static final float[][] rgbToXyz = {
        {0.41233895f, 0.35762064f, 0.18051042f},
        {0.2126f, 0.7152f, 0.0722f},
        {0.01932141f, 0.11916382f, 0.95034478f}};

    public static final float[][] xyzToCone = {
        {0.401288f, 0.650173f, -0.051461f},
        {-0.250268f, 1.204414f, 0.045854f},
        {-0.002079f, 0.048952f, 0.953127f}};

    public static final float[][] coneToXyz = {
        {1.86206786f, -1.01125463f, 0.14918677f},
        {0.38752654f, 0.62144744f, -0.00897398f},
        {-0.01584150f, -0.03412294f, 1.04996444f}};

    /** An 8-bit sRGB channel as a linear value from 0 to 100. */
    public static float linearize(int component) {
        float normalized = component / 255.0f;
        float linear = normalized <= 0.04045f ? normalized / 12.92f : (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f);
        return linear * 100.0f;
    }
}
