package unnamed;

/**
 * An animation of an image matrix: progress is the fraction of the animation its evaluator last
 * computed.
 */
public class MatrixAnimator {
    public float progress;
}
