package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

/**
 * A color filter that blends every pixel with one color (Compose BlendModeColorFilter, as
 * ColorFilter.tint builds it): blendMode is a Compose blend mode, color a Compose color.
 */
public final class ActionHandler2 {
    public final int blendMode;
    public final long color;

    public ActionHandler2(int blendMode, long color) {
        this.blendMode = blendMode;
        this.color = color;
    }

    /** The platform filter this stands for. */
    public ColorFilter toAndroid() {
        return new BlendModeColorFilter(ComposeInterop.toArgb(color), BlendMode.values()[blendMode]);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ActionHandler2 && ((ActionHandler2) other).blendMode == blendMode && ((ActionHandler2) other).color == color;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(color) * 31 + blendMode;
    }
}
