package unnamed;

/**
 * Supplies the value of a Lottie animation in place of its keyframes (Lottie's
 * LottieValueCallback); null keeps the keyframes' own value.
 */
public interface KeyframeValueCallback {
    Object computeValue(float startFrame, Float endFrame, Object startValue, Object endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress);
}
