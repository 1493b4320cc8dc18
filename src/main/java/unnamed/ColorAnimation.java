package unnamed;

import com.airbnb.lottie.utils.GammaEvaluator;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * An int value of a Lottie animation driven by keyframes: kind 0 a colour (Lottie's
 * ColorKeyframeAnimation, blended in linear gamma), any other kind a plain integer such as an
 * opacity percent (IntegerKeyframeAnimation).
 */
public final class ColorAnimation extends BaseKeyframeAnimation {
    public final int kind;

    public ColorAnimation(List keyframes, int kind) {
        super(keyframes);
        this.kind = kind;
    }

    /** The value inside keyframe at keyframeProgress, as an int. */
    public int getIntValue(Keyframe keyframe, float keyframeProgress) {
        if (keyframe == null || keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        int startValue = ((Integer) keyframe.startValue).intValue();
        int endValue = ((Integer) keyframe.endValue).intValue();
        if (kind == 0) {
            return GammaEvaluator.evaluate(MiscUtils.clamp(keyframeProgress, 0f, 1f), startValue, endValue);
        }
        return MiscUtils.lerp(startValue, endValue, keyframeProgress);
    }

    @Override
    public Object getKeyframeValue(Keyframe keyframe, float keyframeProgress) {
        return getIntValue(keyframe, keyframeProgress);
    }
}
