package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    public static final ThreadLocal SCRATCH_BUFFER = new ThreadLocal();

    /**
     * The inputs are on a 0–100 scale. They go through the linear XYZ→sRGB matrix, then the sRGB
     * curve (exponent 1/2.4 above 0.0031308, ×12.92 below), and each channel is clamped to 0–255.
     */
    public static int xyzToRgb(double d, double d2, double d3) {
        double d4 = (((d * 3.2406d) + (d2 * (-1.5372d))) + (d3 * (-0.4986d))) / 100.0d;
        double d5 = ((((-0.9689d) * d) + (1.8758d * d2)) + (0.0415d * d3)) / 100.0d;
        double d6 = (((d * 0.0557d) + (d2 * (-0.204d))) + (d3 * 1.057d)) / 100.0d;
        double dPow = d4 > 0.0031308d ? (Math.pow(d4, 0.4166666666666667d) * 1.055d) - 0.055d : d4 * 12.92d;
        double dPow2 = d5 > 0.0031308d ? (Math.pow(d5, 0.4166666666666667d) * 1.055d) - 0.055d : d5 * 12.92d;
        double dPow3 = d6 > 0.0031308d ? (Math.pow(d6, 0.4166666666666667d) * 1.055d) - 0.055d : d6 * 12.92d;
        int iRound = (int) Math.round(dPow * 255.0d);
        int iMin = iRound < 0 ? 0 : Math.min(iRound, 255);
        int iRound2 = (int) Math.round(dPow2 * 255.0d);
        int iMin2 = iRound2 < 0 ? 0 : Math.min(iRound2, 255);
        int iRound3 = (int) Math.round(dPow3 * 255.0d);
        return Color.rgb(iMin, iMin2, iRound3 >= 0 ? Math.min(iRound3, 255) : 0);
    }

    /**
     * f = 0 returns i and f = 1 returns i2. Channels are truncated, so red 0 and 255 at 0.5 gives
     * 127.
     */
    public static int blendColors(int i, float f, int i2) {
        float f2 = 1.0f - f;
        return Color.argb((int) ((Color.alpha(i) * f2) + (Color.alpha(i2) * f)), (int) ((Color.red(i) * f2) + (Color.red(i2) * f)), (int) ((Color.green(i) * f2) + (Color.green(i2) * f)), (int) ((Color.blue(i) * f2) + (f * Color.blue(i2))));
    }

    public static int compositeColors(int i, int i2) {
        int iAlpha = Color.alpha(i2);
        int iAlpha2 = Color.alpha(i);
        // The output alpha follows the over formula. Two alphas of 128 give 255 − 127·127/255 =
        // 192.
        int i3 = 255 - (((255 - iAlpha2) * (255 - iAlpha)) / 255);
        return Color.argb(i3, compositeChannel(Color.red(i), iAlpha2, Color.red(i2), iAlpha, i3), compositeChannel(Color.green(i), iAlpha2, Color.green(i2), iAlpha, i3), compositeChannel(Color.blue(i), iAlpha2, Color.blue(i2), iAlpha, i3));
    }

    public static int compositeChannel(int i, int i2, int i3, int i4, int i5) {
        // A zero output alpha returns 0 rather than dividing by zero.
        return i5 == 0 ? 0 : ((255 - i2) * (i3 * i4) + i * 255 * i2) / (i5 * 255);
    }

    public static int withAlpha(int i, int i2) {
        if (i2 >= 0 && i2 <= 255) {
            return (i & 16777215) | (i2 << 24);
        }
        // Alpha outside 0–255 is refused.
        throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
}
