package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A value animated through keyframes (Lottie's BaseKeyframeAnimation): progress (0 to 1) picks the
 * current keyframe, and valueAt gives the value inside it. Listeners hear of every progress change.
 */
public abstract class KeyframeAnimationBase<T> {
    public final List keyframes;
    public final ArrayList listeners = new ArrayList();
    public float progress;
    public KeyframeValueCallback valueCallback;

    public KeyframeAnimationBase(List keyframes) {
        this.keyframes = keyframes;
    }

    /** The value inside keyframe at the given interpolated progress of that keyframe. */
    public abstract T valueAt(KeyframeData keyframe, float keyframeProgress);

    public void addUpdateListener(Runnable listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        for (int i = 0; i < listeners.size(); i++) {
            ((Runnable) listeners.get(i)).run();
        }
    }

    /** The keyframe that holds the current progress: the first or last one outside them all. */
    public KeyframeData currentKeyframe() {
        KeyframeData last = (KeyframeData) keyframes.get(keyframes.size() - 1);
        if (progress >= last.startProgress) {
            return last;
        }
        for (int i = keyframes.size() - 1; i >= 0; i--) {
            KeyframeData keyframe = (KeyframeData) keyframes.get(i);
            if (keyframe.containsProgress(progress)) {
                return keyframe;
            }
        }
        return (KeyframeData) keyframes.get(0);
    }

    /** How far the progress is through the current keyframe, from 0 to 1. */
    public float linearProgress() {
        KeyframeData keyframe = currentKeyframe();
        if (keyframe.endProgress <= keyframe.startProgress) {
            return 0.0f;
        }
        return (progress - keyframe.startProgress) / (keyframe.endProgress - keyframe.startProgress);
    }

    /** linearProgress through the current keyframe's interpolator. */
    public float interpolatedProgress() {
        KeyframeData keyframe = currentKeyframe();
        float linear = linearProgress();
        return keyframe.interpolator == null ? linear : keyframe.interpolator.getInterpolation(linear);
    }

    public T getValue() {
        return valueAt(currentKeyframe(), interpolatedProgress());
    }
}
