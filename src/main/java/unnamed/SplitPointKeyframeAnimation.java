package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A point animation driven by two separate float animations, one for x and one for y. Its own
 * keyframe list is empty.
 */
public final class SplitPointKeyframeAnimation extends BaseKeyframeAnimation {
    public final BaseKeyframeAnimation xAnimation;
    public ImmutableStringList xInterpolator;
    public final BaseKeyframeAnimation yAnimation;
    public ImmutableStringList yInterpolator;
    public final PointF resultPoint = new PointF();
    public final PointF currentValue = new PointF();

    public SplitPointKeyframeAnimation(BaseKeyframeAnimation xAnimation, BaseKeyframeAnimation yAnimation) {
        super(Collections.EMPTY_LIST);
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
        // Brings both axes to the inherited progress so currentValue is filled before the first
        // read.
        setProgress(this.progress);
    }

    @Override
    public final Object getValue() {
        // The keyframe argument is ignored; every read goes through computePoint.
        return getKeyframeValue(null, 0.0f);
    }

    @Override
    public final Object getKeyframeValue(Keyframe keyframe, float f) {
        return computePoint();
    }

    @Override
    public final void setProgress(float f) {
        // Both axes move to the same progress before either is read. Listeners are notified only
        // after currentValue holds the new pair.
        BaseKeyframeAnimation xAnim = this.xAnimation;
        xAnim.setProgress(f);
        BaseKeyframeAnimation yAnim = this.yAnimation;
        yAnim.setProgress(f);
        float floatValue = ((Float) xAnim.getValue()).floatValue();
        float floatValue2 = ((Float) yAnim.getValue()).floatValue();


        PointF pointF = this.currentValue;
        pointF.set(floatValue, floatValue2);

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
     * For each axis, a set interpolator with a current keyframe overrides the stored value;
     * otherwise currentValue's component is used. The same PointF is returned on every call, so a
     * caller that wants to keep a value must copy it.
     */
    public final PointF computePoint() {
        Float f = null;
        Float f4 = null;

        if (this.xInterpolator != null) {
            BaseKeyframeAnimation xAnim = this.xAnimation;
            Keyframe keyframe = xAnim.keyframes.getCurrentKeyframe();
            if (keyframe != null) {
                Float f5 = (Float) keyframe.startValue;
                Float f6 = (Float) keyframe.endValue;
                ImmutableStringList xCallback = this.xInterpolator;
                float f7 = keyframe.startFrame;
                Float endFrame = keyframe.endFrame;
                // A keyframe with no end frame is treated as ending at its start frame.
                float floatValue = endFrame == null ? f7 : endFrame.floatValue();
                float c = xAnim.getLinearProgress();
                float d = xAnim.getInterpolatedProgress();
                float progress = xAnim.progress;
                f = (Float) xCallback.resolveValue(f7, floatValue, f5, f6, c, d, progress);
            }
        }

        if (this.yInterpolator != null) {
            BaseKeyframeAnimation yAnim = this.yAnimation;

            Keyframe keyframe2 = yAnim.keyframes.getCurrentKeyframe();
            if (keyframe2 != null) {
                Float f8 = (Float) keyframe2.startValue;
                Float f9 = (Float) keyframe2.endValue;
                ImmutableStringList yCallback = this.yInterpolator;
                float f10 = keyframe2.startFrame;
                Float endFrame2 = keyframe2.endFrame;
                float f11 = endFrame2 == null ? f10 : endFrame2.floatValue();
                float c2 = yAnim.getLinearProgress();
                float d2 = yAnim.getInterpolatedProgress();
                float progress2 = yAnim.progress;
                f4 = (Float) yCallback.resolveValue(f10, f11, f8, f9, c2, d2, progress2);
            }
        }

        PointF pointF = this.currentValue;
        float f12 = pointF.y;
        float f13 = pointF.x;
        PointF pointF2 = this.resultPoint;

        // x is set first with a placeholder y of 0, then y is replaced, so the two axes resolve
        // independently.
        if (f == null) {
            pointF2.set(f13, 0.0f);
        } else {
            pointF2.set(f.floatValue(), 0.0f);
        }
        if (f4 == null) {
            pointF2.set(pointF2.x, f12);
        } else {
            pointF2.set(pointF2.x, f4.floatValue());
        }
        return pointF2;
    }
}
