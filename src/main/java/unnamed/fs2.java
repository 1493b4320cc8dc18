package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;

import com.google.android.material.motion.MotionUtils;

/**
 * Static helpers that R8 merged into one class (obfuscated); here Material's theme motion values
 * (MotionUtils).
 */
public final class fs2 {
    private fs2() {
    }

    /** The duration a theme attribute gives, or defaultDuration when the theme has none. */
    public static int E(int attr, Context context, int defaultDuration) {
        return MotionUtils.resolveThemeDuration(context, attr, defaultDuration);
    }

    /** The interpolator a theme attribute gives, or defaultInterpolator when the theme has none. */
    public static TimeInterpolator F(Context context, int attr, TimeInterpolator defaultInterpolator) {
        return MotionUtils.resolveThemeInterpolator(context, attr, defaultInterpolator);
    }
}
