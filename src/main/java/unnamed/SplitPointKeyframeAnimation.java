/*
 * Animates a point whose x and y come from two separate float animations. setProgress drives both
 * child animations to the same progress, caches their values in currentValue and notifies
 * listeners. getValue builds the point from that cache, unless an optional per-axis callback
 * supplies a value from that axis's current keyframe instead.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.Collections;

public final class SplitPointKeyframeAnimation extends BaseKeyframeAnimation {
    public final BaseKeyframeAnimation xAnimation;
    public ImmutableStringList xInterpolator;
    public final BaseKeyframeAnimation yAnimation;
    public ImmutableStringList yInterpolator;
    public final PointF resultPoint = new PointF();
    public final PointF currentValue = new PointF();

    public SplitPointKeyframeAnimation(BaseKeyframeAnimation xAnimation, BaseKeyframeAnimation yAnimation) {
        // There are no keyframes of its own, since values come from the child animations. The
        // setProgress call syncs both children with this animation's starting progress; the PointF
        // fields already exist by then because field initializers run right after super.
        super(Collections.EMPTY_LIST);
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
        setProgress(this.progress);
    }

    @Override
    public final Object getValue() {
        return getKeyframeValue(null, 0.0f);
    }

    @Override
    public final Object getKeyframeValue(Keyframe keyframe, float f) {
        return computePoint();
    }

    @Override
    public final void setProgress(float f) {
        BaseKeyframeAnimation xAnim = this.xAnimation;
        xAnim.setProgress(f);
        BaseKeyframeAnimation yAnim = this.yAnimation;
        yAnim.setProgress(f);
        // Both children must yield Float values, or these casts throw.
        float floatValue = ((Float) xAnim.getValue()).floatValue();
        float floatValue2 = ((Float) yAnim.getValue()).floatValue();


        PointF pointF = this.currentValue;
        pointF.set(floatValue, floatValue2);

        // Listeners are notified only after currentValue is updated, so they read the new point.
        int i = 0;
        while (true) {

            ArrayList arrayList = this.listeners;

            if (i >= arrayList.size()) {
                return;
            }
            ((AnimationListener) arrayList.get(i)).onValueChanged();
            i++;
        }
    }

    /**
     * The same resultPoint object is returned and overwritten on every call, so a caller that
     * keeps it must copy it.
     */
    public final PointF computePoint() {
        Float xValue = null;
        Float yValue = null;

        // The callback is used only when one is set and the child has a current keyframe; a
        // keyframe without an end frame uses its start frame for both ends.
        if (this.xInterpolator != null) {
            BaseKeyframeAnimation xAnim = this.xAnimation;
            Keyframe keyframe = xAnim.keyframes.getCurrentKeyframe();
            if (keyframe != null) {
                Float xStartValue = (Float) keyframe.startValue;
                Float xEndValue = (Float) keyframe.endValue;
                ImmutableStringList xCallback = this.xInterpolator;
                float xStartFrame = keyframe.startFrame;
                Float endFrame = keyframe.endFrame;
                float xEndFrame = endFrame == null ? xStartFrame : endFrame.floatValue();
                float xLinearProgress = xAnim.getLinearProgress();
                float xInterpolatedProgress = xAnim.getInterpolatedProgress();
                float xProgress = xAnim.progress;
                xValue = (Float) xCallback.resolveValue(xStartFrame, xEndFrame, xStartValue, xEndValue, xLinearProgress, xInterpolatedProgress, xProgress);
            }
        }

        if (this.yInterpolator != null) {
            BaseKeyframeAnimation yAnim = this.yAnimation;

            Keyframe keyframe2 = yAnim.keyframes.getCurrentKeyframe();
            if (keyframe2 != null) {
                Float yStartValue = (Float) keyframe2.startValue;
                Float yEndValue = (Float) keyframe2.endValue;
                ImmutableStringList yCallback = this.yInterpolator;
                float yStartFrame = keyframe2.startFrame;
                Float endFrame2 = keyframe2.endFrame;
                float yEndFrame = endFrame2 == null ? yStartFrame : endFrame2.floatValue();
                float yLinearProgress = yAnim.getLinearProgress();
                float yInterpolatedProgress = yAnim.getInterpolatedProgress();
                float yProgress = yAnim.progress;
                yValue = (Float) yCallback.resolveValue(yStartFrame, yEndFrame, yStartValue, yEndValue, yLinearProgress, yInterpolatedProgress, yProgress);
            }
        }

        PointF current = this.currentValue;
        float currentY = current.y;
        float currentX = current.x;
        PointF result = this.resultPoint;

        // A null axis value falls back to the cached value from setProgress; it is null when there
        // is no callback, no keyframe, or the callback returns null.
        if (xValue == null) {
            result.set(currentX, 0.0f);
        } else {
            result.set(xValue.floatValue(), 0.0f);
        }
        if (yValue == null) {
            result.set(result.x, currentY);
        } else {
            result.set(result.x, yValue.floatValue());
        }
        return result;
    }
}
