/*
 * Renders a filled pie wedge into a square bitmap; the wedge starts at 12 o'clock and sweeps
 * clockwise by the given percent. The pixel size is the dp value times the screen density times an
 * extra per-density factor from getDensityAdjustment, with fallbacks when that product does not
 * give a positive size. The bitmap is tagged with the screen's dpi.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import unnamed.MiscUtils;

public class CircularProgressCreator {

    public static Bitmap getSolidCircularProgressBitmap(Context context, int progressPercent, int sizeDp, int color) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;

        float densityAdjustment = getDensityAdjustment(densityDpi);
        // For example, 24 dp on a 480 dpi screen (density 3.0, factor 1.1) gives 24 * 3.0 * 1.1 =
        // 79.2, truncated to 79 px.
        int size = (int) (sizeDp * density * densityAdjustment);

        if (sizeDp <= 0) {
            Log.w("CircularProgress", "Invalid sizeDp: " + sizeDp + ", using default 24dp");
            size = (int) (24 * density * densityAdjustment);
            sizeDp = 24;
        }
        if (densityAdjustment <= 0) {
            Log.w("CircularProgress", "Invalid densityAdjustment: " + densityAdjustment + ", using 1.0");
            densityAdjustment = 1.0f;
            size = (int) (sizeDp * density * densityAdjustment);
        }
        // Truncation can still give 0; for example, 1 dp at density 0.75 with factor 0.75 is 0.56.
        // The fallback drops the factor and yields at least 1 px.
        if (size <= 0) {
            Log.w("CircularProgress", String.format(
                    "Calculated size <= 0: sizeDp=%d, density=%.2f, densityAdjustment=%.2f, calculated=%.2f, final=%d",
                    sizeDp, density, densityAdjustment, sizeDp * density * densityAdjustment, size));

            size = Math.max(1, (int) (sizeDp * density));
            if (size <= 0) {
                size = (int) (24 * density);
            }
            if (size <= 0) {
                size = 48;
            }
        }

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = MiscUtils.createAntiAliasPaint(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setDither(true);

        // The paint fills rather than strokes, so this width only sets the inset: 2 * 3.0 * 1.1 =
        // 6.6 px gives a 3.3 px margin on every side of the wedge.
        float strokeWidth = 2 * density * densityAdjustment;
        paint.setStrokeWidth(strokeWidth);

        float inset = strokeWidth / 2f;
        RectF oval = new RectF(inset, inset, size - inset, size - inset);

        // 25 percent gives a 90 degree sweep from -90, ending at 3 o'clock; passing true for
        // useCenter closes the arc through the centre into a pie slice.
        float sweepAngle = (progressPercent * 360f) / 100f;
        float startAngle = -90;

        canvas.drawArc(oval, startAngle, sweepAngle, true, paint);

        // Tagging the bitmap with the screen's dpi means its pixels are not rescaled again when it
        // is drawn at that density.
        output.setDensity(densityDpi);
        return output;
    }

    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Tiers by dpi bucket: up to 120 gives 0.75, up to 160 gives 0.8, up to 240 gives 0.9, up to
     * 480 gives 1.1, and anything higher gives 1.2. So a 420 dpi screen gets 1.1 and a 560 dpi
     * screen gets 1.2.
     */
    private static float getDensityAdjustment(int densityDpi) {
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return 0.75f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return  0.8f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 0.9f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 1.1f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return 1.1f;
        } else {
            return 1.2f;
        }
    }

    private static final int LDPI = 120;    // ldpi
    private static final int MDPI = 160;    // mdpi
    private static final int HDPI = 240;    // hdpi
    private static final int XHDPI = 320;   // xhdpi density
    private static final int XXHDPI = 480;  // xxhdpi density
    private static final int XXXHDPI = 640; // xxxhdpi density
}
