/*
 * A drawable that paints a progress indicator through an IndicatorDrawer and moves its progress
 * with a spring. Levels run from 0 to 10000; a level change starts the spring from the progress
 * stored in indicatorState.y (times 10000) toward the new level. draw paints the background, track
 * segments, indicator and cap from that state. A separate endless animator runs for indeterminate
 * styles. setVisible reads the animator duration scale, and when it is zero, level changes set the
 * progress at once instead of animating.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class LoadingIndicatorDrawable extends BaseIndicatorDrawable {
    /**
     * Set by setVisible from the animator duration scale; when true, onLevelChange applies the new
     * level at once.
     */
    public boolean animatorsDisabled = false;
    public float scale;
    public final TransformState indicatorState;
    public final AnimatedValue springAnimation;
    public final ValueAnimator repeatAnimator;
    public ValueAnimator hideAnimator;
    public TimeInterpolator showInterpolator;
    public TimeInterpolator hideInterpolator;
    public TimeInterpolator endInterpolator;
    public final IndicatorDrawer drawer;
    public static final AnimatedValueProperty SPRING_FORCE;

    static {
        SPRING_FORCE = new AnimatedValueProperty(0);
    }

    public LoadingIndicatorDrawable(Context context, IndicatorSpec indicatorSpec, IndicatorDrawer indicatorDrawer) {
        super(context, indicatorSpec);
        this.drawer = indicatorDrawer;
        this.indicatorState = new TransformState();
        TransformState transformState = this.indicatorState;
        transformState.visible = true;
        this.springAnimation = new AnimatedValue(this, SPRING_FORCE);
        // Damping 1 gives a spring without overshoot, and stiffness starts at 50. setVisible later
        // divides it by the duration scale, so a scale of 2 gives 25, which is a slower spring.
        SpringSolver springSolver = new SpringSolver();
        springSolver.setDampingRatio(1.0f);
        springSolver.setStiffness(50.0f);
        this.springAnimation.solver = springSolver;
        // A one-second 0-to-1 animation repeated without end (repeat count -1). It starts here
        // only when the spec allows animation and the indeterminate style is not 0.
        this.repeatAnimator = new ValueAnimator();
        this.repeatAnimator.setDuration(1000L);
        this.repeatAnimator.setFloatValues(0.0f, 1.0f);
        this.repeatAnimator.setRepeatCount(-1);
        this.repeatAnimator.addUpdateListener(new IndicatorUpdateListener(1, this, indicatorSpec));
        if (indicatorSpec.shouldAnimate(true) && indicatorSpec.indeterminateStyle != 0) {
            this.repeatAnimator.start();
        }
        // Base scale is forced to 1, with a redraw only when it differed.
        if (this.baseScale != 1.0f) {
            this.baseScale = 1.0f;
            this.invalidateSelf();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Drawing is skipped when bounds are empty, the drawable is hidden or the clip is empty;
        // getClipBounds also fills clipBounds as a side effect.
        if (!this.getBounds().isEmpty() && this.isVisible() && canvas.getClipBounds(this.clipBounds)) {
            canvas.save();
            Rect rect = this.getBounds();
            float f = this.getProgress();
            ValueAnimator valueAnimator = this.enterAnimator;
            // Whether the enter and exit animators are running reaches drawBackground as two
            // flags.
            int n = valueAnimator != null && valueAnimator.isRunning() ? 1 : 0;
            valueAnimator = this.exitAnimator;
            int n2 = valueAnimator != null && valueAnimator.isRunning() ? 1 : 0;
            IndicatorDrawer drawer = this.drawer;
            drawer.canvasHelper.prepare();
            drawer.drawBackground(canvas, rect, f, n != 0, n2 != 0);
            this.indicatorState.rotation = this.getRotation();
            TransformState transformState = this.indicatorState;
            Paint paint = this.paint;
            Paint.Style style = Paint.Style.FILL;
            paint.setStyle(style);
            paint.setAntiAlias(true);
            IndicatorSpec spec = this.spec;
            // The first spec color is stored in the state's width field before the indicator and
            // cap are drawn.
            transformState.width = spec.colors[0];
            int n3 = spec.segmentCount;
            if (n3 > 0) {
                int n4 = n3;
                if (!(this.drawer instanceof LinearIndicatorDrawer)) {
                    // For drawers that are not linear, the segment count grows with progress up to
                    // 1 percent. With 8 segments, progress 0.005 gives 8 × 0.005 / 0.01 = 4
                    // segments, and 0.01 or more gives all 8.
                    n4 = (int)((float)n3 * MathUtils.clamp(transformState.y, 0.0f, 0.01f) / 0.01f);
                }
                drawer = this.drawer;
                f = transformState.y;
                n = spec.trackColor;
                n2 = this.drawAlpha;
                drawer.drawSegments(canvas, paint, f, 1.0f, n, n2, n4);
            } else {
                drawer = this.drawer;
                f = 0.0f;
                n2 = spec.trackColor;
                n = this.drawAlpha;
                drawer.drawSegments(canvas, paint, f, 1.0f, n2, n, 0);
            }
            n = this.drawAlpha;
            drawer = this.drawer;
            drawer.drawIndicator(canvas, paint, transformState, n);
            drawer.drawCap(spec.colors[0], this.drawAlpha, canvas, paint);
            canvas.restore();
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.drawer.getHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.drawer.getWidth();
    }

    @Override
    public final void jumpToCurrentState() {
        this.springAnimation.reset();
        // Level 2500 gives progress 0.25. The spring is reset first so the stored progress is set
        // directly rather than animated.
        float f = (float)this.getLevel() / 10000.0f;
        this.indicatorState.y = f;
        this.invalidateSelf();
    }

    @Override
    public final boolean onLevelChange(int n)  {
        float level = n;
        IndicatorSpec spec = this.spec;
        // Scale is 1 when the level lies within the spec's min and max levels (fractions, hence
        // times 10000) and 0 outside. With min 0.1, level 500 is below 1000 and gives 0.
        float targetScale = level >= spec.minLevel * 10000.0f && level <= spec.maxLevel * 10000.0f ? 1.0f : 0.0f;
        if (this.animatorsDisabled) {
            float progress = (float)n / 10000.0f;
            this.springAnimation.reset();
            this.indicatorState.y = progress;
            this.invalidateSelf();
            this.indicatorState.scale = targetScale;
            this.invalidateSelf();
            return true;
        }
        n = this.getBounds().width();
        int height = this.getBounds().height();
        // The spring scale relates level units to pixels of the drawn length. A linear drawer
        // 1000px wide gives 10000 / 1000 = 10. A round one uses the smaller side as diameter, so
        // 200px gives 10000 / (π × 200) ≈ 15.9. Empty bounds leave the scale unchanged.
        if (n > 0 && height > 0) {
            if (this.drawer instanceof LinearIndicatorDrawer) {
                this.springAnimation.setScale(10000.0f / (float)n);
            } else {
                double d = 10000.0;
                n = Math.min(height, n);
                this.springAnimation.setScale((float)(d / (3.141592653589793 * (double)n)));
            }
        }
        // The spring starts from the progress last stored in indicatorState.y, converted to level
        // units.
        this.springAnimation.value = this.indicatorState.y * 10000.0f;
        this.springAnimation.started = true;
        this.springAnimation.setTarget(level);
        return true;
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart, boolean animate) {
        // The base class result is returned unchanged; the scale check runs on every call, whether
        // or not visibility changed.
        boolean changed = super.setVisible(visible, restart, animate);
        DurationScale durationScale = this.durationScale;
        ContentResolver contentResolver = this.context.getContentResolver();
        durationScale.getClass();
        float animatorScale = DurationScale.get(contentResolver);
        // A scale of zero switches level changes to immediate jumps. Any other scale sets
        // stiffness to 50 / scale, so 0.5 gives 100.
        if (animatorScale == 0.0f) {
            this.animatorsDisabled = true;
        } else {
            this.animatorsDisabled = false;
            this.springAnimation.solver.setStiffness(50.0f / animatorScale);
        }
        return changed;
    }
}
