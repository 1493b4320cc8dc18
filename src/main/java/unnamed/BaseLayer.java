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
}
