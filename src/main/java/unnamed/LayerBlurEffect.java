package unnamed;

/**
 * The blur effect of a Lottie layer (Lottie's BlurEffect): its animated radius.
 */
public final class LayerBlurEffect {
    public final AnimatableFloatProperty radius;

    public LayerBlurEffect(AnimatableFloatProperty radius) {
        this.radius = radius;
    }
}
