/*
 * Computes an alpha for a point in time: 0 before startTime, a linear fade-in that tops out at
 * 0.5, and a separate formula once fadeOutStart is non-negative and has been reached.
 */
package unnamed;

import androidx.core.math.MathUtils;

public final class FadeAnimation {
    public int fadeInDuration;
    public int repeatCount;
    public float startScale;
    public float endScale;
    public long startTime;
    public long pauseTime;
    public long fadeOutStart;
    public float fadeOutFloor;
    public int fadeOutDuration;

    public final float alphaAt(long now) {
        if (now < startTime) return 0f;
        if (fadeOutStart >= 0 && now >= fadeOutStart) {
            float t = (float) (now - fadeOutStart) / fadeOutDuration;
            t = MathUtils.clamp(t, 0f, 1f);
            return (1f - fadeOutFloor) + fadeOutFloor * t;
        }
        // For example, startTime 0, fadeInDuration 200 and now 100 give t = 0.5 and alpha 0.25.
        float t = (float) (now - startTime) / fadeInDuration;
        t = MathUtils.clamp(t, 0f, 1f);
        return 0.5f * t;
    }
}
