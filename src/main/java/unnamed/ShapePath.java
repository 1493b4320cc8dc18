/*
 * Describes a named path shape in a Lottie animation: its index, its shape value and whether it is
 * closed. create turns this description into a PathShapeContent bound to the given drawable and
 * layer, without using the composition. toString shows only the name and index.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

public final class ShapePath implements ShapeContentFactory {
    public final boolean closed;
    public final int index;
    public final String name;
    public final ShapeValue shape;

    public ShapePath(String name, int index, ShapeValue shape, boolean closed) {
        this.name = name;
        this.index = index;
        this.shape = shape;
        this.closed = closed;
    }

    @Override
    public final ShapeContent create(LottieDrawable lottieDrawable, AnimationComposition composition, BaseLayer baseLayer) {
        return new PathShapeContent(lottieDrawable, baseLayer, this);
    }

    @Override
    public final String toString() {
        return "ShapePath{name=" + this.name + ", index=" + this.index + '}';
    }
}
