/*
 * Quintic easing curve chosen by curveType.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class MotionInterpolator implements Interpolator {
    public final int curveType;

    public MotionInterpolator(int curveType) {
        this.curveType = curveType;
    }

    @Override
    public final float getInterpolation(float progress) {
        switch (curveType) {
            case 0:
                // Type 0 passes progress five times to MiscUtils.product5.
                return MiscUtils.product5(progress, progress, progress, progress, progress);
            default:
                // Every other type uses (t - 1)^5 + 1. For example, t = 0.5 gives 0.96875, and the
                // curve runs from 0 at t = 0 to 1 at t = 1.
                float f = progress - 1.0f;
                return (f * f * f * f * f) + 1.0f;
        }
    }
}
