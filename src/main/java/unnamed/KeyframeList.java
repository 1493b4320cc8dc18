package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The keyframes of a Lottie keyframe animation as it walks them (Lottie's KeyframesWrapper): the
 * keyframe that holds the current progress, found again only when the progress leaves it.
 */
public final class KeyframeList {
    public final List<Keyframe> keyframes;
    private Keyframe currentKeyframe;
    private Keyframe cachedCurrentKeyframe;
    private float cachedInterpolatedProgress = -1f;

    public KeyframeList(List keyframes) {
        this.keyframes = keyframes;
        this.currentKeyframe = keyframes.isEmpty() ? null : findKeyframe(0f);
    }

    public boolean isEmpty() {
        return keyframes.isEmpty();
    }

    /** The keyframe that holds the current progress; null when there are none. */
    public Keyframe getCurrentKeyframe() {
        return currentKeyframe;
    }

    /** Where the first keyframe starts, as progress from 0 to 1. */
    public float getStartDelayProgress() {
        return keyframes.isEmpty() ? 0f : keyframes.get(0).getStartProgress();
    }

    /** Where the last keyframe ends, as progress from 0 to 1. */
    public float getEndProgress() {
        return keyframes.isEmpty() ? 1f : keyframes.get(keyframes.size() - 1).getEndProgress();
    }

    /** Moves to the keyframe that holds progress, and tells whether the value may have changed. */
    public boolean isValueChanged(float progress) {
        if (currentKeyframe != null && currentKeyframe.containsProgress(progress)) {
            return !currentKeyframe.isStatic();
        }
        currentKeyframe = findKeyframe(progress);
        return true;
    }

    /** Whether the value cached for this keyframe and interpolated progress is still good. */
    public boolean isCachedValueEnabled(float interpolatedProgress) {
        if (cachedCurrentKeyframe == currentKeyframe && cachedInterpolatedProgress == interpolatedProgress) {
            return true;
        }
        cachedCurrentKeyframe = currentKeyframe;
        cachedInterpolatedProgress = interpolatedProgress;
        return false;
    }

    private Keyframe findKeyframe(float progress) {
        Keyframe last = keyframes.get(keyframes.size() - 1);
        if (progress >= last.getStartProgress()) {
            return last;
        }
        for (int i = keyframes.size() - 2; i >= 1; i--) {
            Keyframe keyframe = keyframes.get(i);
            if (currentKeyframe != keyframe && keyframe.containsProgress(progress)) {
                return keyframe;
            }
        }
        return keyframes.get(0);
    }
}
