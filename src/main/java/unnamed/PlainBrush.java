/*
 * Brush value built only from fixed values: a packed color and blend mode code 12. It reports the
 * color as its cache key and the code as its tile mode, and it makes no shader. Equality covers
 * both fields.
 */
package unnamed;

import android.graphics.Shader;

public final class PlainBrush implements ShaderProvider {
    public final long color;
    public final int blendMode;

    public PlainBrush() {
        this.color = PackedColors.b(0.38f, PackedColors.c);
        this.blendMode = 12;
    }

    public long getCacheKey() {
        return color;
    }

    public Shader createShader(DrawScope $this$createShader, CachedBrushProvider cLSize, ShaderFactory shaderFactory) {
        shaderFactory.getClass();
        int shift = 5 << 0;
        // No shader is created; callers always get null.
        return null;
    }

    public int getTileMode() {
        return blendMode;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlainBrush)) {
            return false;
        }
        PlainBrush plainBrush = (PlainBrush) other;
        if (!PackedColors.c(color, plainBrush.color) || blendMode != plainBrush.blendMode) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int h = PackedColors.h;
        // The hash is Long.hashCode(color) × 31 + Integer.hashCode(blendMode), over the same two
        // fields that equals compares.
        return Integer.hashCode(blendMode) + (Long.hashCode(color) * 31);
    }

    public String toString() {
        return WidgetHelper.concatStrings("Plain(color=", PackedColors.h(color), ", blendMode=", BlendModeNamesBase.N(blendMode), ")");
    }
}
