package com.renroza.liquidglass.widgets.helper;

import android.graphics.Color;

/**
 * Tints for preview art drawn over dark glass.
 */
public final class IconTintBlend {
    private IconTintBlend() {
    }

    /**
     * The tint laid over black at the given alpha (0-255): 255 gives the tint itself, 0 black.
     * The result is opaque.
     */
    public static int blendedWithBlack(int tint, int alpha) {
        float f = Math.max(0, Math.min(255, alpha)) / 255f;
        return Color.rgb(Math.round(Color.red(tint) * f), Math.round(Color.green(tint) * f), Math.round(Color.blue(tint) * f));
    }
}
