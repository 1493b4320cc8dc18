package unnamed;

import com.airbnb.lottie.LottieDrawable;

/**
 * The path of a shape element of kind 1 (see {@link ShapeElement}): a shape of the size held in
 * its shape field, placed at its position, with its corners rounded by its radius, drawn as a
 * {@link RectangleContent} is.
 */
public final class PositionedShapeContent extends RectangleContent {
    public PositionedShapeContent(LottieDrawable drawable, BaseLayer layer, ShapeElement element) {
        super(drawable, layer, element.label, element.position, element.shape, (AnimatableProperty) element.size, element.clipped);
    }
}
