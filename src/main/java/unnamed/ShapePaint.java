package unnamed;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The paint of a Lottie content (Lottie's LPaint): Paint with the given flags and, when mode is not
 * 0, the transfer mode whose ordinal is mode - 1 (R8's unboxed PorterDuff.Mode).
 */
public final class ShapePaint extends Paint {
    public ShapePaint(int flags, int mode) {
        super(flags);
        if (mode != 0) {
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[mode - 1]));
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha outside 0..255 would wrap, so it is clamped.
        super.setAlpha(Math.max(0, Math.min(255, alpha)));
    }
}
