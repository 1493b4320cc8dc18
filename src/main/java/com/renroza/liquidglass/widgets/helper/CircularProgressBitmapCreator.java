/*
 * Draws a ring-shaped progress gauge into a new square bitmap: a full track arc, with a progress
 * arc on top covering the given percent of the same sweep. The two shorter overloads supply
 * defaults and forward to the full overload, which does all the clamping and drawing. Both use a
 * gray track, a green progress colour and a stroke of 12% of the size; the first also fixes a 270
 * degree arc starting at 135 degrees.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class CircularProgressBitmapCreator {
    private static final int MIN_SIZE = 10;

    public static Bitmap createCircularProgressBitmap(Context context,
                                                      int progressPercent,
                                                      int sizePx) {
        if (sizePx <= 0) {
            sizePx = MIN_SIZE;
        }

        int trackColor = Color.rgb(77, 77, 77);
        int progressColor = Color.rgb(0, 255, 136);
        float strokeWidth = sizePx * 0.12f;
        // Android measures angles clockwise from 3 o'clock, so starting at 135 and sweeping 270
        // runs from lower left over the top to lower right, leaving the gap at the bottom.
        float startAngle = 135f;
        float sweepAngle = 270f;

        return createCircularProgressBitmap(context, progressPercent, sizePx,
                strokeWidth, trackColor, progressColor, startAngle, sweepAngle);
    }

    public static Bitmap createCircularProgressBitmap(Context context,
                                                      int progressPercent,
                                                      int sizePx,
                                                      float startAngle,
                                                      float sweepAngle) {
        if (sizePx <= 0) {
            sizePx = MIN_SIZE;
        }

        int trackColor = Color.rgb(77, 77, 77);
        int progressColor = Color.rgb(0, 255, 136);

        float strokeWidth = sizePx * 0.12f;
        return createCircularProgressBitmap(context, progressPercent, sizePx,
                strokeWidth, trackColor, progressColor, startAngle, sweepAngle);
    }

    public static Bitmap createCircularProgressBitmap(Context context,
                                                      int progressPercent,
                                                      int sizePx,
                                                      float strokeWidth,
                                                      int trackColor,
                                                      int progressColor,
                                                      float startAngle,
                                                      float sweepAngle) {
        // Applies the size and stroke defaults again, because callers may reach this overload
        // directly.
        if (sizePx <= 0) sizePx = MIN_SIZE;
        if (strokeWidth <= 0) strokeWidth = sizePx * 0.12f;

        float radius = sizePx / 2f;
        // Keeps the stroke narrower than the radius: with size 20 and stroke 12, the radius is 10,
        // so the stroke becomes 5.
        if (strokeWidth >= radius) strokeWidth = radius / 2f;

        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The arc follows the stroke's centre line, and a further 2 px margin is kept. For size
        // 100 and stroke 12, the radius is 50 and the arc radius is 36, so the oval spans 14 to 86
        // and the outer stroke edge sits 42 px from the centre.
        float arcRadius = radius - strokeWidth - 2;
        // Tiny sizes can push the arc radius to zero or below. For example, size 4 with stroke
        // 0.48 gives 2 - 0.48 - 2 = -0.48, so the arc radius is forced to 1.
        if (arcRadius <= 0) arcRadius = 1;
        RectF rectF = new RectF(
                radius - arcRadius,
                radius - arcRadius,
                radius + arcRadius,
                radius + arcRadius
        );

        Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // Draw track (full track)
        canvas.drawArc(rectF, startAngle, sweepAngle, false, trackPaint);

        // Draw progress
        float sweep = (progressPercent / 100f) * sweepAngle;
        // Progress is not clamped: 50 percent of a 270 degree sweep draws 135 degrees, values
        // above 100 draw past the track, and zero or negative values draw nothing. The round caps
        // make even a small sweep show as a dot.
        if (progressPercent > 0) {
            canvas.drawArc(rectF, startAngle, sweep, false, progressPaint);
        }

        return bitmap;
    }
}
