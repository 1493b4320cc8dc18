package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

/**
 * One update listener shared by several animations; kind picks how target is cast and what it
 * updates.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The view argument is ignored; kind 6 reads the view from the holder's payload instead.
     */
    public AnimationUpdateListener(MultiTypeHolder holder, View view) {
        this.kind = 6;
        this.target = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object obj = this.target;
        // Cases 0, 1, 3 and 5 expect the animator to produce Float values.
        switch (this.kind) {
            case 0:
                DrawableHostView hostView = (DrawableHostView) obj;
                float fFloatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ArrayList arrayList = hostView.drawables;
                int size = arrayList.size();
                for (int i5 = 0; i5 < size; i5++) {
                    AnimatedShapeDrawable shape = (AnimatedShapeDrawable) arrayList.get(i5);
                    shape.progressX = fFloatValue;
                    shape.progressY = fFloatValue;
                    shape.easedProgress = BezierEasing.evaluate(0.0f, 1.0f, 0.19f, 1.0f, fFloatValue);
                    shape.invalidateSelf();
                }
                // Each drawable invalidates itself, then the host redraws once on the next frame.
                hostView.postInvalidateOnAnimation();
                return;
            case 1:
                AnchoredPopupView anchoredPopupView = (AnchoredPopupView) obj;
                anchoredPopupView.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                anchoredPopupView.invalidate();
                return;
            case 2:
                sp0 indicator = (sp0) obj;
                indicator.z.e = indicator.E.getInterpolation(indicator.D.getAnimatedFraction());
                return;
            case 3:
                PopupStateBase popupState = (PopupStateRunner) obj;
                popupState.targetView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 4:
                yn2 drawable = (yn2) obj;
                ToggleMode toggleMode = drawable.V;
                // A null mode is treated as AUTOMATIC, which takes the layer path below.
                if (toggleMode == null) {
                    toggleMode = ToggleMode.AUTOMATIC;
                }
                if (toggleMode == ToggleMode.ENABLED) {
                    drawable.invalidateSelf();
                    return;
                } else {
                    y90 layer = drawable.y;
                    // Without a layer nothing is updated.
                    if (layer != null) {
                        layer.q(drawable.l.a());
                        return;
                    }
                    return;
                }
            case 5:
                FadingOverlay overlay = (FadingOverlay) obj;
                float fFloatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Maps progress 0..1 to alpha 0..255; 0.5 gives 127.5, truncated to 127.
                overlay.paint.setAlpha((int) (255.0f * fFloatValue2));
                overlay.fadeProgress = fFloatValue2;
                return;
            default:
                View view = ((HolderViews) ((MultiTypeHolder) obj).payload).view;
                ((View) view.getParent()).invalidate();
                return;
        }
    }
}
