/*
 * Draws a horizontal progress bar. The filled part is a sine wave, a straight track covers the
 * rest, and a round thumb sits where the two meet. Setters change geometry, colours and progress
 * and request a redraw; the three Paint objects carry the colours and stroke widths that draw
 * uses. While animating, each draw call moves the wave phase by velocity times elapsed time and
 * invalidates itself. The host therefore keeps redrawing frame after frame until
 * setAnimating(false).
 */
package com.renroza.liquidglass.widgets.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class WavyProgress extends Drawable {
    private final Paint wavePaint;
    private final Paint trackPaint;
    private final Paint thumbPaint;
    private final Path wavePath;
    private float fraction;
    /**
     * Wave period in pixels; draw uses it both as a divisor and as the modulus for the phase, so
     * it must be nonzero.
     */
    private float waveLength = 24f;
    private float waveHeight = 8f;
    /**
     * Speed at which the phase moves along the wave, in pixels per second.
     */
    private float waveVelocity = 15f;
    private float phaseOffset = 0f;
    /**
     * Uptime of the previous animated frame; setAnimating(true) resets it so the first step does
     * not include idle time.
     */
    private long lastFrameTime = -1;
    private boolean isAnimating = false;
    private int progressColor;
    private int remainingColor;

    private float waveThickness;

    private float thumbRadius;
    private int thumbColor;

    public WavyProgress() {
        progressColor = Color.GRAY;
        thumbRadius = 10f;
        thumbColor = Color.LTGRAY;
        remainingColor = Color.LTGRAY;
        waveThickness = 4f;
        fraction = 0.5f;

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(waveThickness);
        wavePaint.setColor(progressColor);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(waveThickness);
        trackPaint.setColor(remainingColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        wavePath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isAnimating) {
            long currentTime = SystemClock.uptimeMillis();
            float deltaTime = (currentTime - lastFrameTime) / 1000f;
            // Example: a velocity of 15 and a 16 ms frame move the phase by 0.24 px, and the
            // modulo keeps the phase within one wavelength of 24 so it never grows without bound.
            phaseOffset = (phaseOffset + waveVelocity * deltaTime) % waveLength;
            lastFrameTime = currentTime;
            // Scheduling the next frame from inside draw is what keeps the animation running.
            invalidateSelf();
        }

        float width = getBounds().width();
        float height = getBounds().height();
        float centerY = height / 2f;

        // Both ends are inset by the thumb radius so the thumb circle stays inside the bounds at
        // fraction 0 and 1. Example: width 200, radius 10 and fraction 0.5 give startX 10, endX
        // 190 and thumbX 100.
        float startX = thumbRadius;
        float endX = width - thumbRadius;
        float progressWidth = (endX - startX) * fraction;
        float thumbX = startX + progressWidth;

        wavePath.reset();
        wavePath.moveTo(startX, centerY);
        // Takes one sample per pixel from the start up to the thumb, so at fraction 0 the path
        // holds only its starting point.
        for (float x = startX; x < thumbX; x += 1) {
            // x is measured from startX so the wave starts at the same phase at the left end
            // whatever the thumb radius; phaseOffset shifts the wave sideways.
            float y = centerY + waveHeight * (float) Math.sin(2 * Math.PI * (x - startX + phaseOffset) / waveLength);
            wavePath.lineTo(x, y);
        }
        canvas.drawPath(wavePath, wavePaint);

        // Draw remaining line
        if (thumbX < endX) {
            canvas.drawLine(thumbX, centerY, endX, centerY, trackPaint);
        }

        // Draw thumb
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter go to all three paints, so the wave, track and thumb fade and
        // tint together.
        wavePaint.setAlpha(alpha);
        thumbPaint.setAlpha(alpha);
        trackPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wavePaint.setColorFilter(colorFilter);
        thumbPaint.setColorFilter(colorFilter);
        trackPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the stroked and filled shapes are painted and the
        // rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public void setWaveLength(float length) {
        this.waveLength = length;
        invalidateSelf();
    }

    public void setWaveHeight(float height) {
        this.waveHeight = height;
        invalidateSelf();
    }

    public void setWaveVelocity(float velocity) {
        // No invalidate here; the next animated frame picks up the new speed.
        this.waveVelocity = velocity;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        wavePaint.setColor(color);
        invalidateSelf();
    }
    public void setFraction(float fraction) {
        // Clamped to the range 0 to 1, so 1.3 becomes 1 and -0.2 becomes 0, and the thumb never
        // leaves the track.
        this.fraction = Math.max(0f, Math.min(1f, fraction));
        invalidateSelf();
    }
    public void setRemainingColor(int color) {
        this.remainingColor = color;
        trackPaint.setColor(color);
        invalidateSelf();
    }
    public void setAnimating(boolean animate) {
        if (isAnimating != animate) {
            isAnimating = animate;
            if (animate) {
                // Restarts the clock and triggers the first frame; turning animation off only
                // stops draw from scheduling more frames.
                lastFrameTime = SystemClock.uptimeMillis();
                invalidateSelf();
            }
        }
    }
    public void setThumbRadius(float radius) {
        this.thumbRadius = radius;
        invalidateSelf();
    }
    public void setWaveThickness(float thickness) {
        this.waveThickness = thickness;
        // The wave and the track share one stroke width, so the filled and remaining parts have
        // the same weight.
        wavePaint.setStrokeWidth(thickness);
        trackPaint.setStrokeWidth(thickness);
        invalidateSelf();
    }
    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        thumbPaint.setColor(thumbColor);
        invalidateSelf();
    }

}
