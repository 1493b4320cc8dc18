package unnamed;

/**
 * The keyframes of a Lottie animation as the animation walks them (its KeyframesWrapper,
 * obfuscated): k is the current keyframe, j where the first starts and f where the last ends (as
 * progress from 0 to 1); p moves to the keyframe for a progress and tells whether the value may
 * have changed, h whether the value cached for a progress is still good.
 */
public interface KeyframesWrapper {
    LottieKeyframe k();

    float f();

    float j();

    boolean isEmpty();

    boolean h(float progress);

    boolean p(float progress);
}
