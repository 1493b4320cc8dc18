package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintInfo;

/**
 * Applies an AppCompat tint (list and mode) to a drawable for a drawable state (AppCompat's
 * ResourceManagerInternal.tintDrawable): as a colour filter, or none when neither is set.
 */
public final class DrawableTinting {
    private DrawableTinting() {
    }

    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        if (DrawableUtils.canSafelyMutateDrawable(drawable) && drawable.mutate() != drawable) {
            // A mutate that gives another drawable can't be tinted in place.
            return;
        }
        if (tint.mHasTintList || tint.mHasTintMode) {
            ColorStateList tintList = tint.mHasTintList ? tint.mTintList : null;
            PorterDuff.Mode tintMode = tint.mHasTintMode ? tint.mTintMode : PorterDuff.Mode.SRC_IN;
            drawable.setColorFilter(tintList == null || tintMode == null ? null
                    : new PorterDuffColorFilter(tintList.getColorForState(state, 0), tintMode));
        } else {
            drawable.clearColorFilter();
        }
    }
}
