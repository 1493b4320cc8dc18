package unnamed;

import com.airbnb.lottie.LottieDrawable;

/**
 * The model of one part of a Lottie shape layer (its ContentModel, obfuscated): a builds the
 * content that draws it for a layer.
 */
public interface ContentModel {
    ShapeContent a(LottieDrawable drawable, AnimationComposition composition, BaseLayer layer);
}
