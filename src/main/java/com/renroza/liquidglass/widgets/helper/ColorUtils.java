/*
 * Replaces a color's top alpha byte; 0xFF112233 with 0x80 gives 0x80112233.
 */
package com.renroza.liquidglass.widgets.helper;

public class ColorUtils {

    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
