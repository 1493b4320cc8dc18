/*
 * Blends two packed ARGB colors for an animation fraction, doing the color channels in linear
 * light. Each color channel is scaled to 0..1 and raised to 2.2, blended through
 * WidgetHelpers.scaleAndOffsetFloat, then raised to 1/2.2 and packed back into 0..255. Alpha is
 * blended without the power step.
 */
package unnamed;

import android.animation.TypeEvaluator;

public abstract class GammaArgbEvaluator implements TypeEvaluator {
    public static Integer interpolateGammaColor(float fraction, Integer startValue, Integer endValue) {
        int startColorValue = startValue.intValue();
        float startAlpha = ((startColorValue >> 24) & 255) / 255.0f;
        float startRed = (float) Math.pow(((startColorValue >> 16) & 255) / 255.0f, 2.2d);
        float startGreen = (float) Math.pow(((startColorValue >> 8) & 255) / 255.0f, 2.2d);
        float startBlue = (float) Math.pow((startColorValue & 255) / 255.0f, 2.2d);
        int endColorValue = endValue.intValue();
        float endAlpha = ((endColorValue >> 24) & 255) / 255.0f;
        float endRed = (float) Math.pow(((endColorValue >> 16) & 255) / 255.0f, 2.2d);
        float endGreen = (float) Math.pow(((endColorValue >> 8) & 255) / 255.0f, 2.2d);
        float endBlue = (float) Math.pow((endColorValue & 255) / 255.0f, 2.2d);
        float outAlpha = WidgetHelpers.scaleAndOffsetFloat(endAlpha, startAlpha, fraction, startAlpha);
        float tempRed = WidgetHelpers.scaleAndOffsetFloat(endRed, startRed, fraction, startRed);
        float tempGreen = WidgetHelpers.scaleAndOffsetFloat(endGreen, startGreen, fraction, startGreen);
        float tempBlue = WidgetHelpers.scaleAndOffsetFloat(endBlue, startBlue, fraction, startBlue);
        // 0.4545... is 1/2.2, which undoes the 2.2 power; e.g. a channel of 128 gives 128/255 ≈
        // 0.502, 0.502^2.2 ≈ 0.220, and 0.220^(1/2.2) ≈ 0.502 again, which rounds back to 128.
        float outRed = (float) Math.pow(tempRed, 0.45454545454545453d);
        float outGreen = (float) Math.pow(tempGreen, 0.45454545454545453d);
        float outBlue = (float) Math.pow(tempBlue, 0.45454545454545453d);
        return Integer.valueOf((Math.round(255.0f * outAlpha) << 24) | (Math.round(255.0f * outRed) << 16) | (Math.round(255.0f * outGreen) << 8) | Math.round(255.0f * outBlue));
    }
}
