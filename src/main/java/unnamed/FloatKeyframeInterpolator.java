/*
 * Produces float values for keyframe animations. valueAt and getInitialValue both go through
 * interpolateValue, which first lets an installed value callback supply an override. Otherwise it
 * blends the keyframe's start and end values linearly by the progress, caching the unboxed floats
 * on the keyframe itself.
 */
package unnamed;

import java.util.List;

public final class FloatKeyframeInterpolator extends KeyframeAnimationBase {
    @Override
    public final Object valueAt(KeyframeData keyframe, float keyframeProgress) {
        return interpolateValue(keyframe, keyframeProgress);
    }

    public final float getInitialValue() {
        return interpolateValue(currentKeyframe(), interpolatedProgress());
    }

    public final float interpolateValue(KeyframeData keyframe, float keyframeProgress) {
        // Both ends are required; a keyframe missing either one logs a warning and yields 0.
        if (keyframe.startValue != null && keyframe.endValue != null) {
            KeyframeValueCallback valueCallback = this.valueCallback;
            if (valueCallback != null) {
                Float value =
                        (Float) valueCallback.computeValue(
                                keyframe.startFrame,
                                keyframe.endFrame,
                                (Float) keyframe.startValue,
                                (Float) keyframe.endValue,
                                keyframeProgress,
                                linearProgress(),
                                this.progress);
                // A null from the callback falls through to the default interpolation below.
                if (value != null) {
                    return value;
                }
            }

            // -3.9876458E6F marks a cached value that has not been filled in yet
            if (keyframe.startValueFloat == -3.9876458E6F) {
                // Unboxing happens once per keyframe, and later calls read the cached float.
                keyframe.startValueFloat = (Float) keyframe.startValue;
            }

            float startValue = keyframe.startValueFloat;
            if (keyframe.endValueFloat == -3.9876458E6F) {
                keyframe.endValueFloat = (Float) keyframe.endValue;
            }
            float endValue = keyframe.endValueFloat;
            // For example, start 10, end 20 and progress 0.25 give 12.5.
            return MathHelper.lerp(startValue, endValue, keyframeProgress);

        } else {
            Preconditions.warn("Missing values for keyframe.");
            return 0f;
        }

    }

    public FloatKeyframeInterpolator(List<KeyframeData> keyframes) {
        super(keyframes);
    }
}
