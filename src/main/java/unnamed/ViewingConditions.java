package unnamed;

/**
 * The viewing conditions of Material's CAM16 colour appearance model, worked out once from the
 * white point, adapting luminance, background lightness and surround. DEFAULT is sRGB's D65 white
 * on a mid-grey (L* 50) background, average surround. whitePoint holds the per-channel degree of
 * adaptation (rgbD), lightingFactor the background-to-white luminance ratio (n), surround the
 * surround exponent (c).
 */
public final class ViewingConditions {
    public static final ViewingConditions DEFAULT = make(new float[] {95.047f, 100.0f, 108.883f},
            (float) (200.0 / Math.PI * yFromLstar(50.0f) / 100.0), 50.0f, 2.0f, false);

    public final float aw;
    public final float nbb;
    public final float nbc;
    public final float surround;
    public final float nc;
    public final float lightingFactor;
    public final float[] whitePoint;
    public final float fl;
    public final float flRoot;
    public final float z;

    private ViewingConditions(float lightingFactor, float aw, float nbb, float nbc, float surround, float nc, float[] whitePoint, float fl, float flRoot, float z) {
        this.lightingFactor = lightingFactor;
        this.aw = aw;
        this.nbb = nbb;
        this.nbc = nbc;
        this.surround = surround;
        this.nc = nc;
        this.whitePoint = whitePoint;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    private static float yFromLstar(float lstar) {
        float ke = 8.0f;
        if (lstar > ke) {
            return (float) Math.pow((lstar + 16.0) / 116.0, 3.0) * 100.0f;
        }
        return lstar / (24389.0f / 27.0f) * 100.0f;
    }

    private static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }

    private static ViewingConditions make(float[] white, float adaptingLuminance, float backgroundLstar, float surroundLevel, boolean discountingIlluminant) {
        float[][] matrix = ColorMatrices.xyzToCone;
        float rW = white[0] * matrix[0][0] + white[1] * matrix[0][1] + white[2] * matrix[0][2];
        float gW = white[0] * matrix[1][0] + white[1] * matrix[1][1] + white[2] * matrix[1][2];
        float bW = white[0] * matrix[2][0] + white[1] * matrix[2][1] + white[2] * matrix[2][2];
        float f = 0.8f + (surroundLevel / 10.0f);
        float c = f >= 0.9f ? lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f) : lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
        float d = discountingIlluminant ? 1.0f
                : f * (1.0f - ((1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f)));
        d = d > 1.0f ? 1.0f : Math.max(d, 0.0f);
        float[] rgbD = {d * (100.0f / rW) + 1.0f - d, d * (100.0f / gW) + 1.0f - d, d * (100.0f / bW) + 1.0f - d};
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        float fl = (k4 * adaptingLuminance) + (0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance));
        float n = yFromLstar(backgroundLstar) / white[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float[] rgbAFactors = {
            (float) Math.pow(fl * rgbD[0] * rW / 100.0, 0.42),
            (float) Math.pow(fl * rgbD[1] * gW / 100.0, 0.42),
            (float) Math.pow(fl * rgbD[2] * bW / 100.0, 0.42)};
        float[] rgbA = {
            (400.0f * rgbAFactors[0]) / (rgbAFactors[0] + 27.13f),
            (400.0f * rgbAFactors[1]) / (rgbAFactors[1] + 27.13f),
            (400.0f * rgbAFactors[2]) / (rgbAFactors[2] + 27.13f)};
        float aw = ((2.0f * rgbA[0]) + rgbA[1] + (0.05f * rgbA[2])) * nbb;
        return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }
}
