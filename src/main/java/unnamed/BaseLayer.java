package unnamed;

import com.airbnb.lottie.LottieDrawable;

/**
 * One layer of a Lottie animation (its BaseLayer) as its contents see it: the drawable it draws
 * into, whether it shows, and its in-out progress, which shows it only while it is 1.
 */
public abstract class BaseLayer {
    public final LottieDrawable drawable;
    public boolean visible = true;
    public KeyframeAnimationBase<Float> progress;

    public BaseLayer(LottieDrawable drawable) {
        this.drawable = drawable;
    }

    /** The keyframe animations of the layer's contents, moved on with the layer's progress. */
    public final java.util.ArrayList animations = new java.util.ArrayList();
    /** The layer's blur effect, null when it has none. */
    public LayerBlurEffect blurEffect;
    /** The blur mask filter last built for the layer and the radius it was built for. */
    public android.graphics.BlurMaskFilter cachedBlurFilter;
    public float cachedBlurRadius;

    public void addAnimation(BaseKeyframeAnimation animation) {
        if (animation != null) {
            animations.add(animation);
        }
    }

    public void removeAnimation(BaseKeyframeAnimation animation) {
        animations.remove(animation);
    }

    public LayerBlurEffect getBlurEffect() {
        return blurEffect;
    }
}
