package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Static helpers of AndroidX that R8 merged into one class; n loads a color state list resource
 * the way AppCompat does (AppCompatResources.getColorStateList).
 */
public final class MergedAndroidxHelpers {
    private MergedAndroidxHelpers() {
    }

    public static ColorStateList n(int resId, Context context) {
        return AppCompatResources.getColorStateList(context, resId);
    }

    /** Fails an operation that the snapshot it is called on does not support. */
    public static void K() {
        throw new UnsupportedOperationException();
    }

    /**
     * The change flags that a restarted composable is called with (Compose's updateChangedFlags):
     * the flags it was first called with, changed ones turned into "same".
     */
    public static int L(int flags) {
        return androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(flags);
    }
}
