/*
 * Routes each frame of a ValueAnimator to one target, chosen by the kind code set at construction
 * and cast from the single stored target. Kinds 0, 1, 3 and 5 read the animator's value as a Float
 * progress, so their animator must produce float values. Each of these kinds writes the value into
 * the target's fields and, for kinds 0 and 1, asks for a redraw. The listener only keeps a
 * reference to its target and never checks that the target's type matches the kind.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always uses kind 6, which falls to the default branch. The view argument is not stored, so
     * the view redrawn is the one held in the holder's payload.
     */
    public AnimationUpdateListener(MultiTypeHolder holder, View view) {
        this.kind = 6;
        this.target = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object target = this.target;
        // Any kind without its own case, including 6, reaches the default branch and treats the
        // target as a MultiTypeHolder.
        switch (this.kind) {
            case 0:
                DrawableHostView hostView = (DrawableHostView) target;
                float progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ArrayList arrayList = hostView.drawables;
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    AnimatedShapeDrawable shape = (AnimatedShapeDrawable) arrayList.get(i);
                    shape.progressX = progress;
                    shape.progressY = progress;
                    // Each shape gets the raw progress on both axes, plus an eased copy that
                    // BezierEasing computes from the fixed constants 0, 1, 0.19 and 1 and the
                    // progress.
                    shape.easedProgress = BezierEasing.evaluate(0.0f, 1.0f, 0.19f, 1.0f, progress);
                    shape.invalidateSelf();
                }
                // A single postInvalidateOnAnimation after the loop redraws the host once per
                // frame, however many shapes it holds.
                hostView.postInvalidateOnAnimation();
                return;
            case 1:
                AnchoredPopupView anchoredPopupView = (AnchoredPopupView) target;
                anchoredPopupView.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                anchoredPopupView.invalidate();
                return;
            case 2:
                sp0 indicator = (sp0) target;
                // Ignores the animator argument; the value written comes entirely from objects
                // held by the target.
                indicator.z.e = indicator.E.getInterpolation(indicator.D.getAnimatedFraction());
                return;
            case 3:
                PopupStateBase popupState = (PopupStateRunner) target;
                popupState.targetView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 4:
                yn2 drawable = (yn2) target;
                ToggleMode toggleMode = drawable.V;
                // A null mode is treated as AUTOMATIC, so only an explicit ENABLED takes the plain
                // invalidate path.
                if (toggleMode == null) {
                    toggleMode = ToggleMode.AUTOMATIC;
                }
                if (toggleMode == ToggleMode.ENABLED) {
                    drawable.invalidateSelf();
                    return;
                } else {
                    // In every other mode the update is forwarded only when this object is
                    // present; otherwise nothing happens for this frame.
                    y90 layer = drawable.y;
                    if (layer != null) {
                        layer.q(drawable.l.a());
                        return;
                    }
                    return;
                }
            case 5:
                FadingOverlay overlay = (FadingOverlay) target;
                float fade = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // A fade in the range 0 to 1 maps to paint alpha 0 to 255 by truncation, e.g. 0.5
                // gives 127.
                overlay.paint.setAlpha((int) (255.0f * fade));
                overlay.fadeProgress = fade;
                return;
            default:
                // The parent is invalidated rather than the view itself, and the cast requires
                // that parent to be a View.
                View view = ((HolderViews) ((MultiTypeHolder) target).payload).view;
                ((View) view.getParent()).invalidate();
                return;
        }
    }
}
