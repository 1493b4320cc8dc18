package unnamed;

/**
 * A vertical alignment by bias (Compose BiasAlignment.Vertical): -1 is the top, 0 the center and
 * 1 the bottom of the space.
 */
public final class VerticalBias {
    public final float bias;

    public VerticalBias(float bias) {
        this.bias = bias;
    }
}
