package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;

import com.google.android.material.motion.MotionUtils;

/**
 * Static helpers that R8 merged into one class (obfuscated); here Material's theme motion values
 * (MotionUtils).
 */
public final class MotionAndQueryHelpers {
    private MotionAndQueryHelpers() {
    }

    /** The duration a theme attribute gives, or defaultDuration when the theme has none. */
    public static int E(int attr, Context context, int defaultDuration) {
        return MotionUtils.resolveThemeDuration(context, attr, defaultDuration);
    }

    /** The interpolator a theme attribute gives, or defaultInterpolator when the theme has none. */
    public static TimeInterpolator F(Context context, int attr, TimeInterpolator defaultInterpolator) {
        return MotionUtils.resolveThemeInterpolator(context, attr, defaultInterpolator);
    }

    /**
     * OneSignal's IDatabase.query with its default arguments: the rows of table matching where
     * and args, in orderBy order and at most limit of them, handed to action as a cursor (defaults
     * says which arguments the caller left out; they are passed as null).
     */
    public static void C(com.onesignal.core.internal.database.IDatabase db, String table, String[] columns, String where, String[] args, String orderBy, String limit, kotlin.jvm.functions.Function1 action, int defaults) {
        db.query(table, columns, where, args, null, null, orderBy, limit, action);
    }
}
