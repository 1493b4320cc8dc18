package unnamed;

import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A paint as Compose draw scopes use it (Compose AndroidPaint): nativePaint is the Android paint,
 * and the shader, color filter and blend mode last set are kept to compare against.
 */
public final class BrushHolder {
    public final Paint nativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Object shader;
    public ActionHandler2 colorFilter;
    public int blendMode = 3;

    /** 0 fills shapes, 1 strokes their outline. */
    public void setStyle(int style) {
        nativePaint.setStyle(style == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    /** A Compose color. */
    public void setColor(long color) {
        nativePaint.setColor(ComposeInterop.toArgb(color));
    }

    /** Opacity from 0 to 1. */
    public void setAlpha(float alpha) {
        nativePaint.setAlpha(Math.round(alpha * 255.0f));
    }

    public void setShader(Shader shader) {
        nativePaint.setShader(shader);
        this.shader = shader;
    }

    public void setColorFilter(ActionHandler2 colorFilter) {
        nativePaint.setColorFilter(colorFilter != null ? colorFilter.toAndroid() : null);
        this.colorFilter = colorFilter;
    }

    /** A Compose blend mode; Compose and Android number their modes alike. */
    public void setBlendMode(int blendMode) {
        nativePaint.setBlendMode(BlendMode.values()[blendMode]);
        this.blendMode = blendMode;
    }

    /**
     * As a pool of reusable objects (OpenTelemetry's MarshalerContext.Pool, as {@link SlotTable2}
     * keeps its map and list pools): factory makes a new one, reset clears one for reuse.
     */
    public java.util.function.Supplier factory;
    public java.util.function.Consumer reset;

    public BrushHolder() {
    }

    public BrushHolder(java.util.function.Supplier factory, java.util.function.Consumer reset) {
        this.factory = factory;
        this.reset = reset;
    }
}
