package unnamed;

/**
 * Creates the content for one layer of a composition.
 */
public interface ShapeContentFactory {
    LayerContent create(AnimationDrawable drawable, AnimationComposition composition, DrawingLayer layer);
}
