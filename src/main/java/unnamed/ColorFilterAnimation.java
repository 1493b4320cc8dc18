package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;

/**
 * A value of a Lottie animation given only by a value callback, with no keyframes of its own
 * (Lottie's ValueCallbackKeyframeAnimation): a colour filter, a blur radius, a time remap... set
 * at run time; valueCallbackValue is given back when the callback gives nothing.
 */
public final class ColorFilterAnimation extends BaseKeyframeAnimation {
    public final Object valueCallbackValue;

    public ColorFilterAnimation(ImmutableStringList valueCallback, Object valueCallbackValue) {
        super(Collections.EMPTY_LIST);
        this.valueCallback = valueCallback;
        this.valueCallbackValue = valueCallbackValue;
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public Object getValue() {
        Object value = valueCallback.resolveValue(0f, 0f, valueCallbackValue, valueCallbackValue, progress, progress, progress);
        return value == null ? valueCallbackValue : value;
    }

    @Override
    public Object getKeyframeValue(Keyframe keyframe, float keyframeProgress) {
        return getValue();
    }
}
