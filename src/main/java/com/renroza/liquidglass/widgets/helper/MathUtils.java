/*
 * Interpolation helpers; the two inverse forms map a value back to its fraction between a and b.
 */
package com.renroza.liquidglass.widgets.helper;

import unnamed.WidgetHelpers;

public class MathUtils {
    public static float lerp(float a, float b, float t) {
        return WidgetHelpers.scaleAndOffsetFloat(b, a, t, a);
    }

    public static float lerpInv(float a, float b, float v) {
        // Equal ends give 0 instead of dividing by zero; a 10, b 20 and v 15 give 0.5.
        return a != b ? (v - a) / (b - a) : 0f;
    }

    public static float lerpInvSat(float a, float b, float b2) {
        return Math.max(0f, Math.min(1f, lerpInv(a, b, b2)));
    }
}
