/*
 * Gets and sets one animated float on one of three kinds of target, chosen by kind: 0 is a loading
 * indicator drawable, 1 a ring animation state, and any other value a MaterialButton. For the
 * drawable, the value is progress on a 0 to 10000 scale. Setting it also decides whether the wave
 * shows: when progress crosses into or out of the spec's wave range, a lazily built animator runs
 * toward full or zero amplitude.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.button.MaterialButton;

public final class AnimatedValueProperty extends DragListener {
    /**
     * Fixed at construction; any value other than 0 or 1 selects the button branch in both
     * setValue and getValue.
     */
    public final int kind;

    public AnimatedValueProperty(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void setValue(Object obj, float value) {
        switch (kind) {
            case 0:
                LoadingIndicatorDrawable drawable = (LoadingIndicatorDrawable) obj;
                // Stored as a fraction, so 2500 gives 0.25, and getValue multiplies by 10000 to
                // return the same scale.
                drawable.indicatorState.progressFraction = value / 10000.0f;
                drawable.invalidateSelf();
                int progress = (int) value;
                IndicatorSpec spec = drawable.spec;
                if (spec.hasWave(true)) {
                    Context context = drawable.context;
                    // The animator and both interpolators are made once per drawable and then
                    // reused, so later calls only start, reverse or cancel the animator.
                    if (drawable.hideAnimator == null) {
                        LinearInterpolator interpolator = Interpolators.LINEAR;
                        drawable.hideInterpolator = DragListener.resolveInterpolator(context, R.attr.motionEasingStandardInterpolator, interpolator);
                        drawable.endInterpolator = DragListener.resolveInterpolator(context, R.attr.motionEasingEmphasizedAccelerateInterpolator, interpolator);
                        ValueAnimator newAnimator = new ValueAnimator();
                        drawable.hideAnimator = newAnimator;
                        newAnimator.setDuration(500L);
                        drawable.hideAnimator.setFloatValues(0.0f, 1.0f);
                        drawable.hideAnimator.setInterpolator(null);
                        drawable.hideAnimator.addUpdateListener(new AnimationUpdateListener(2, drawable));
                    }
                    float position = progress;
                    float target;
                    // The bounds are fractions scaled to the same 0 to 10000 range, and both ends
                    // are inclusive. The test uses the truncated int value: with waveStart 0.1 and
                    // waveEnd 0.9, progress 5000.7 becomes 5000 and gives target 1, while 9500
                    // gives 0.
                    if (position >= spec.waveStart * 10000.0f && position <= spec.waveEnd * 10000.0f) {
                        target = 1.0f;
                    } else {
                        target = 0.0f;
                    }
                    // scale holds the last target chosen, not the live amplitude, so the animator
                    // is restarted only when the target flips.
                    float current = drawable.scale;
                    ValueAnimator animator = drawable.hideAnimator;
                    if (target != current) {
                        if (animator.isRunning()) {
                            drawable.hideAnimator.cancel();
                        }
                        drawable.scale = target;
                        if (target == 1.0f) {
                            drawable.showInterpolator = drawable.hideInterpolator;
                            drawable.hideAnimator.start();
                        } else {
                            drawable.showInterpolator = drawable.endInterpolator;
                            drawable.hideAnimator.reverse();
                        }
                    } else if (!animator.isRunning()) {
                        // When the target is unchanged and nothing is animating, the amplitude is
                        // written directly so it matches the target.
                        drawable.indicatorState.amplitudeFraction = target;
                        drawable.invalidateSelf();
                    }
                }
                break;
            case 1:
                ((RingAnimationState) obj).setProgress(value);
                break;
            default:
                MaterialButton.c((MaterialButton) obj, value);
                break;
        }
    }

    @Override
    public final float getValue(Object obj) {
        switch (kind) {
            case 0:
                return ((LoadingIndicatorDrawable) obj).indicatorState.progressFraction * 10000.0f;
            case 1:
                return ((RingAnimationState) obj).progress;
            default:
                return MaterialButton.b((MaterialButton) obj);
        }
    }
}
