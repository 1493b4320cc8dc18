package unnamed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * AppCompat's AppCompatDrawableManager under the name R8 gave it, with the static members its
 * callers use under R8's names: b is the default tint mode (SRC_IN), c the shared colour filter
 * for a colour and mode.
 */
public final class AppCompatDrawableManagerCompat {
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;

    private AppCompatDrawableManagerCompat() {
    }

    public static PorterDuffColorFilter c(int color, PorterDuff.Mode mode) {
        return ResourceDrawableManager.getPorterDuffColorFilter(color, mode);
    }
}
