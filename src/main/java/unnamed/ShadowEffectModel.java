package unnamed;

/**
 * The drop-shadow effect of a Lottie layer (Lottie's DropShadowEffect): its animated colour,
 * opacity (0-255), direction (degrees), distance and blur radius.
 */
public final class ShadowEffectModel {
    public final AnimatableProperty color;
    public final AnimatableProperty opacity;
    public final AnimatableProperty direction;
    public final AnimatableProperty distance;
    public final AnimatableProperty radius;

    public ShadowEffectModel(AnimatableProperty color, AnimatableProperty opacity, AnimatableProperty direction, AnimatableProperty distance, AnimatableProperty radius) {
        this.color = color;
        this.opacity = opacity;
        this.direction = direction;
        this.distance = distance;
        this.radius = radius;
    }
}
