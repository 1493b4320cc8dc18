package unnamed;

import android.view.animation.Interpolator;

/**
 * One keyframe of a Lottie animation (its Keyframe): the value at its start and end, its start and
 * end frame, the part of the animation it covers (startProgress to endProgress, from 0 to 1) and
 * the interpolator between its values (null for linear). startValueFloat and endValueFloat cache
 * the values as floats; -3.9876458E6 means not filled yet.
 */
public final class KeyframeData {
    public final Object startValue;
    public final Object endValue;
    public final float startFrame;
    public final Float endFrame;
    public final float startProgress;
    public final float endProgress;
    public final Interpolator interpolator;
    public float startValueFloat = -3.9876458E6F;
    public float endValueFloat = -3.9876458E6F;

    public KeyframeData(Object startValue, Object endValue, float startFrame, Float endFrame, float startProgress, float endProgress, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.interpolator = interpolator;
    }

    /** Whether progress falls inside this keyframe. */
    public boolean containsProgress(float progress) {
        return progress >= startProgress && progress < endProgress;
    }
}
