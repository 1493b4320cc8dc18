package unnamed;

import android.graphics.RectF;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.HashMap;
import java.util.List;

/**
 * Follows the system-bar animations for a ScrimController (the animation callback of
 * androidx.core's SystemBarStateMonitor): it notes which sides each bar animation moves and, as
 * the animations run, tells the listeners the insets and, per side, the alpha of the animation
 * moving it (1 for a side that none moves). Animations of other insets are ignored.
 */
public final class ScrimDelegate extends WindowInsetsAnimationCompat.Callback {
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 4;
    public static final int BOTTOM = 8;

    public final ScrimController controller;
    public final HashMap<WindowInsetsAnimationCompat, Integer> animationSides = new HashMap<>();

    public ScrimDelegate(ScrimController controller) {
        super(DISPATCH_MODE_STOP);
        this.controller = controller;
    }

    @Override
    public void onPrepare(WindowInsetsAnimationCompat animation) {
        if (!animatesSystemBars(animation)) {
            return;
        }
        for (int i = controller.items.size() - 1; i >= 0; i--) {
            ((ScrimListener) controller.items.get(i)).onAnimationStart();
        }
    }

    @Override
    public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds) {
        if (!animatesSystemBars(animation)) {
            return bounds;
        }
        Insets upper = bounds.getUpperBound();
        Insets lower = bounds.getLowerBound();
        int sides = 0;
        if (upper.left != lower.left) {
            sides |= LEFT;
        }
        if (upper.top != lower.top) {
            sides |= TOP;
        }
        if (upper.right != lower.right) {
            sides |= RIGHT;
        }
        if (upper.bottom != lower.bottom) {
            sides |= BOTTOM;
        }
        animationSides.put(animation, sides);
        return bounds;
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
        RectF alpha = new RectF(1.0f, 1.0f, 1.0f, 1.0f);
        for (int i = runningAnimations.size() - 1; i >= 0; i--) {
            WindowInsetsAnimationCompat animation = runningAnimations.get(i);
            Integer sides = animationSides.get(animation);
            if (sides != null) {
                float animationAlpha = animation.getAlpha();
                if ((sides & LEFT) != 0) {
                    alpha.left = animationAlpha;
                }
                if ((sides & TOP) != 0) {
                    alpha.top = animationAlpha;
                }
                if ((sides & RIGHT) != 0) {
                    alpha.right = animationAlpha;
                }
                if ((sides & BOTTOM) != 0) {
                    alpha.bottom = animationAlpha;
                }
            }
        }
        Insets barInsets = ScrimController.barInsets(insets);
        for (int i = controller.items.size() - 1; i >= 0; i--) {
            ((ScrimListener) controller.items.get(i)).onAnimationProgress(barInsets, alpha);
        }
        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        if (!animatesSystemBars(animation)) {
            return;
        }
        animationSides.remove(animation);
        for (int i = controller.items.size() - 1; i >= 0; i--) {
            ((ScrimListener) controller.items.get(i)).onAnimationEnd();
        }
    }

    private static boolean animatesSystemBars(WindowInsetsAnimationCompat animation) {
        return (animation.getTypeMask() & WindowInsetsCompat.Type.systemBars()) != 0;
    }
}
