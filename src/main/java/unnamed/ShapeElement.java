/*
 * One class for two shape kinds, set by the constructor used. Kind 1 takes a point shape, position
 * and scalar radius, and create builds PositionedShapeContent. Kind 0 takes position and size
 * properties plus a point, and create builds RectangleContent. Only kind 0 has a custom toString.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

public final class ShapeElement implements ShapeContentFactory {
    public final int kind;

    public final AnimatedPoint shape;

    /**
     * Holds an AnimatedScalar for kind 1 and an AnimatableProperty for kind 0, so any cast must
     * check kind first.
     */
    public final Object size;

    public final String label;

    public final AnimatableProperty position;

    public final boolean clipped;

    public ShapeElement(final String nodeId, final AnimatedPoint shape,
                        final AnimatedPoint position, final AnimatedScalar radius, final boolean clipped
    ) {
        this.kind = 1;
        this.label = nodeId;
        this.shape = shape;
        this.position = position;
        this.size = radius;
        this.clipped = clipped;
    }

    /**
     * Kind 0: the point argument is stored as shape, and size keeps the AnimatableProperty.
     */
    public ShapeElement(final String debugName, final AnimatableProperty position,
                        final AnimatableProperty size, final AnimatedPoint stepEasing, final boolean clipped
    ) {
        this.kind = 0;
        this.label = debugName;
        this.position = position;
        this.size = size;
        this.shape = stepEasing;
        this.clipped = clipped;
    }

    @Override
    public final ShapeContent create(final LottieDrawable lottieDrawable, final AnimationComposition composition, final BaseLayer baseLayer) {
        switch (this.kind) {
            case 0:
                return new RectangleContent(lottieDrawable, baseLayer, this);
            // Any kind other than 0 takes this branch, not just 1.
            default:
                return new PositionedShapeContent(lottieDrawable, baseLayer, this);
        }
    }

    @Override
    public String toString() {
        if (this.kind != 0) {
            return super.toString();
        }
        // The cast holds because only the kind 0 constructor runs this line, and it stores an
        // AnimatableProperty in size.
        return "RectangleShape{position=" + this.position + ", size=" + (AnimatableProperty) this.size + "}";
    }
}
