/*
 * Animation state of an indicator ring. Setting progress scales the arc and blends its color
 * between two neighbouring entries of the spec's color array, then asks the drawable to redraw.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;

public final class RingAnimationState {
    public static final IndexedProperty ANIMATION_FRACTION;
    public static final AnimatedValueProperty DEFAULT_EASING;
    public PaddingSpec arcState;
    public ObjectAnimator animator;
    public AnimatedValue interpolator;
    public IndicatorDrawable drawable;
    public float progress;
    public int index;
    public IndicatorSpec indicatorSpec;
    public float lastFraction;

    static {
        ANIMATION_FRACTION = new IndexedProperty(Float.class, "animationFraction", 17);
        DEFAULT_EASING = new AnimatedValueProperty(1);
    }

    /**
     * The integer part of progress minus (index - 1) is clamped to 0..1 and used as the blend
     * fraction.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        this.arcState.scaleX = progress;

        int i = (index - 1);
        int currentIndex = (int)(long) i;

        int currentIndex2 = currentIndex % ((int[]) indicatorSpec.colors).length;
        // Example with three colors and index 3: i is 2, the blend runs from colors[2] to
        // colors[0], the next index wrapping round; progress 2.4 gives fraction 0.4.
        int nextIndex = (currentIndex2 + 1) % ((int[]) indicatorSpec.colors).length;

        int interpolatedColor = GammaArgbEvaluator.interpolateGammaColor(
                MathHelper.clamp(progress - i, 0.0f, 1.0f),
                ((int[]) indicatorSpec.colors)[currentIndex2],
                ((int[]) indicatorSpec.colors)[nextIndex]);
        arcState.mode = interpolatedColor;

        Drawable drawable2 = (Drawable) drawable;
        // The drawable may be unset, so a redraw is asked for only when one is attached.
        if (drawable2 != null) {
            drawable2.invalidateSelf();
        }
    }
}
