/*
 * Static color helpers on packed ARGB ints: conversion from XYZ to sRGB, linear blending, alpha
 * compositing of one color over another, and alpha replacement. The methods shown keep no state
 * between calls, and compositeColors hands each channel to compositeChannel.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    public static final ThreadLocal SCRATCH_BUFFER = new ThreadLocal();

    /**
     * Turns XYZ, scaled so that Y runs to 100, into an opaque sRGB color. The 3×3 sRGB matrix
     * gives linear RGB divided by 100. The sRGB transfer curve then applies gamma: values up to
     * 0.0031308 are scaled by 12.92, and larger ones become 1.055·v^(1/2.4) − 0.055. Each channel
     * is finally rounded to 0–255, so x = y = z = 0 gives black.
     */
    public static int xyzToRgb(double x, double y, double z) {
        double linearR = (((x * 3.2406d) + (y * (-1.5372d))) + (z * (-0.4986d))) / 100.0d;
        double linearG = ((((-0.9689d) * x) + (1.8758d * y)) + (0.0415d * z)) / 100.0d;
        double linearB = (((x * 0.0557d) + (y * (-0.204d))) + (z * 1.057d)) / 100.0d;
        double gammaR = linearR > 0.0031308d ? (Math.pow(linearR, 0.4166666666666667d) * 1.055d) - 0.055d : linearR * 12.92d;
        double gammaG = linearG > 0.0031308d ? (Math.pow(linearG, 0.4166666666666667d) * 1.055d) - 0.055d : linearG * 12.92d;
        double gammaB = linearB > 0.0031308d ? (Math.pow(linearB, 0.4166666666666667d) * 1.055d) - 0.055d : linearB * 12.92d;
        int roundedR = (int) Math.round(gammaR * 255.0d);
        // Colors outside the gamut can round below 0 or above 255, so each channel is clamped
        // before packing; a gamma value of 1.02, for example, rounds to 260 and becomes 255.
        int red = roundedR < 0 ? 0 : Math.min(roundedR, 255);
        int roundedG = (int) Math.round(gammaG * 255.0d);
        int green = roundedG < 0 ? 0 : Math.min(roundedG, 255);
        int roundedB = (int) Math.round(gammaB * 255.0d);
        return Color.rgb(red, green, roundedB >= 0 ? Math.min(roundedB, 255) : 0);
    }

    /**
     * ratio = 0 returns from and ratio = 1 returns to. Channels are truncated, so red 0 and 255 at
     * 0.5 gives 127.
     */
    public static int blendColors(int from, float ratio, int to) {
        float inverseRatio = 1.0f - ratio;
        return Color.argb((int) ((Color.alpha(from) * inverseRatio) + (Color.alpha(to) * ratio)), (int) ((Color.red(from) * inverseRatio) + (Color.red(to) * ratio)), (int) ((Color.green(from) * inverseRatio) + (Color.green(to) * ratio)), (int) ((Color.blue(from) * inverseRatio) + (ratio * Color.blue(to))));
    }

    /**
     * Source-over compositing in integer math. The result alpha is 255 − (255 − fa)(255 − ba)/255.
     * For example, fa = 128 over ba = 255 gives 255, and two fully transparent colors give 0.
     */
    public static int compositeColors(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        int alpha = 255 - (((255 - foregroundAlpha) * (255 - backgroundAlpha)) / 255);
        return Color.argb(alpha, compositeChannel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, alpha), compositeChannel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, alpha), compositeChannel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, alpha));
    }

    /**
     * Adds the background channel, weighted by its alpha and by the foreground's transparency, to
     * the foreground channel weighted by its alpha. It then divides by the result alpha times 255,
     * and returns 0 when that alpha is 0 so the division never sees zero. Example: red 255 at
     * alpha 255 over anything gives 255·255·255 / (255·255) = 255.
     */
    public static int compositeChannel(int foregroundChannel, int foregroundAlpha, int backgroundChannel, int backgroundAlpha, int alpha) {
        return alpha == 0 ? 0 : ((255 - foregroundAlpha) * (backgroundChannel * backgroundAlpha) + foregroundChannel * 255 * foregroundAlpha) / (alpha * 255);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // Masking with 16777215 keeps the RGB bits and the shifted alpha fills the top byte;
            // alpha 128 applied to 0xFF112233 gives 0x80112233.
            return (color & 16777215) | (alpha << 24);
        }
        // Alpha outside 0–255 is refused.
        throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
}
