/*
 * Builds the shape content for a layer from its drawable and composition.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

public interface ShapeContentFactory {
    ShapeContent create(LottieDrawable drawable, AnimationComposition composition, BaseLayer layer);
}
