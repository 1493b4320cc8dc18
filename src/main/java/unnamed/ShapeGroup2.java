/*
 * Holds a named, possibly hidden list of shape models, and turns itself into a LottieContentGroup
 * when asked for drawable content.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

import java.util.Arrays;
import java.util.List;

public final class ShapeGroup2 implements ContentModel {
    public final String name;
    public final List shapes;
    public final boolean hidden;

    public ShapeGroup2(String name, List shapes, boolean hidden) {
        this.name = name;
        this.shapes = shapes;
        this.hidden = hidden;
    }

    @Override
    public final ShapeContent a(LottieDrawable lottieDrawable, AnimationComposition composition, BaseLayer baseLayer) {
        // Each call builds a new LottieContentGroup, passing the group itself rather than its fields.
        return new LottieContentGroup(lottieDrawable, baseLayer, this, composition);
    }

    /**
     * Copies shapes to an array so that Arrays.toString lists each element; an empty list prints
     * as [].
     */
    public final String toString() {
        return "ShapeGroup{name='" + this.name + "' Shapes: " + Arrays.toString(this.shapes.toArray()) + '}';
    }
}
