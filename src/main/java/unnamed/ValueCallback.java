/*
 * Supplies an object for a keyframe at a given interpolated ratio.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

public interface ValueCallback {
    Object getValue(Keyframe keyframe, float interpolatedRatio);
}
