package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of a transient bottom bar (Material's SnackbarBaseLayout): animationMode says how it
 * comes in, 1 fading and growing, anything else sliding up.
 */
public class AnimationModeView extends FrameLayout {
    public int animationMode;

    public AnimationModeView(Context context) {
        super(context);
    }

    public int getAnimationMode() {
        return animationMode;
    }
}
