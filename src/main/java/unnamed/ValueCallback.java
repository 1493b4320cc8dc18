package unnamed;

public interface ValueCallback {
    /**
     * Returns the value for a keyframe at the given interpolated ratio.
     */
    Object getValue(KeyframeEntry keyframe, float interpolatedRatio);
}
