package unnamed;

import android.view.animation.Interpolator;

import com.airbnb.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * A value of a Lottie animation driven by keyframes (Lottie's BaseKeyframeAnimation): the progress
 * (0 to 1) picks the current keyframe, getKeyframeValue gives the value inside it, and a value
 * callback, when set, supplies the value instead. Listeners hear of every change.
 */
public abstract class BaseKeyframeAnimation {
    public final KeyframeList keyframes;
    public final ArrayList listeners = new ArrayList();
    public float progress;
    public ImmutableStringList valueCallback;
    private Object cachedValue;

    public BaseKeyframeAnimation(List keyframes) {
        this.keyframes = new KeyframeList(keyframes);
    }

    /** The value inside keyframe at keyframeProgress (interpolated progress through it). */
    public abstract Object getKeyframeValue(Keyframe keyframe, float keyframeProgress);

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        if (keyframes.isEmpty()) {
            return;
        }
        float start = keyframes.getStartDelayProgress();
        float end = keyframes.getEndProgress();
        if (progress < start) {
            progress = start;
        } else if (progress > end) {
            progress = end;
        }
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        if (keyframes.isValueChanged(progress)) {
            notifyListeners();
        }
    }

    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            ((AnimationListener) listeners.get(i)).onValueChanged();
        }
    }

    /** How far the progress is through the current keyframe, from 0 to 1. */
    public float getLinearProgress() {
        Keyframe keyframe = keyframes.getCurrentKeyframe();
        if (keyframe == null || keyframe.isStatic()) {
            return 0f;
        }
        return (progress - keyframe.getStartProgress()) / (keyframe.getEndProgress() - keyframe.getStartProgress());
    }

    /** getLinearProgress through the current keyframe's interpolator. */
    public float getInterpolatedProgress() {
        Keyframe keyframe = keyframes.getCurrentKeyframe();
        if (keyframe == null || keyframe.isStatic()) {
            return 0f;
        }
        Interpolator interpolator = keyframe.interpolator;
        return interpolator == null ? getLinearProgress() : interpolator.getInterpolation(getLinearProgress());
    }

    public Object getValue() {
        float interpolatedProgress = getInterpolatedProgress();
        if (valueCallback == null && keyframes.isCachedValueEnabled(interpolatedProgress)) {
            return cachedValue;
        }
        Keyframe keyframe = keyframes.getCurrentKeyframe();
        Object value;
        if (valueCallback != null && keyframe != null) {
            float endFrame = keyframe.endFrame == null ? keyframe.startFrame : keyframe.endFrame;
            value = valueCallback.resolveValue(keyframe.startFrame, endFrame, keyframe.startValue, keyframe.endValue, getLinearProgress(), interpolatedProgress, progress);
        } else {
            value = getKeyframeValue(keyframe, interpolatedProgress);
        }
        cachedValue = value;
        return value;
    }

    public void setValueCallback(ImmutableStringList valueCallback) {
        this.valueCallback = valueCallback;
        notifyListeners();
    }
}
