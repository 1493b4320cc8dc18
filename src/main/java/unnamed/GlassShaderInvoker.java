package unnamed;

import android.graphics.RuntimeShader;
import android.os.Build;

import com.renroza.liquidglass.widgets.ui.LiquidGlassIconButton;

/**
 * The mode chosen at construction picks which branch runs on every call, and each branch returns
 * the shared j75.a value.
 */
public final class GlassShaderInvoker implements pe1 {
    public final int mode;
    public final LiquidGlassEffect state;

    public GlassShaderInvoker(LiquidGlassEffect liquidGlassStateEffectState, int i) {
        this.mode = i;
        this.state = liquidGlassStateEffectState;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        j75 unit = j75.a;
        LiquidGlassEffect state = this.state;
        switch (i) {
            case 0:
                ad2 onDrawBehind = (ad2) obj;
                onDrawBehind.getClass();
                m00 canvasDrawScope = onDrawBehind.k;
                float floatValue = ((Number) state.alphaAnimation.c()).floatValue();
                // When the alpha animation is at 0 or below, nothing is painted and only
                // onDrawBehind.a() runs.
                if (floatValue > 0.0f) {
                    // RuntimeShader needs API 33, so older devices and a missing shader get a
                    // plain fill at 25% of alpha. The shader path uses an 8% base fill under the
                    // shader instead.
                    if (state.shader == null || Build.VERSION.SDK_INT < 33) {
                        lu0.n(onDrawBehind, u50.b(0.25f * floatValue, u50.c), 0L, 0.0f, 12, 62);
                    } else {
                        lu0.n(onDrawBehind, u50.b(0.08f * floatValue, u50.c), 0L, 0.0f, 12, 62);
                        RuntimeShader runtimeShader = state.shader;
                        long baseColor = u50.c;
                        long touchPosition = ((sa3) state.clock.invoke(new jk4(canvasDrawScope.b()), state.tintAnimation.c())).a;
                        // The size is packed as two float bit patterns, with width in the high 32
                        // bits and height in the low 32.
                        AndroidApiCompat.setShaderSize(runtimeShader, Float.intBitsToFloat((int) (canvasDrawScope.b() >> 32)), Float.intBitsToFloat((int) (canvasDrawScope.b() & 4294967295L)));
                        AndroidApiCompat.setShaderColorUniform(runtimeShader, fs2.M(u50.b(0.15f * floatValue, baseColor)));
                        // The radius is 1.5 times jk4.b of the canvas size.
                        AndroidApiCompat.setShaderRadius(runtimeShader, jk4.b(canvasDrawScope.b()) * 1.5f);
                        // clamp the touch position into the drawn area
                        float touchX = Float.intBitsToFloat((int) (touchPosition >> 32));
                        float maxX = Float.intBitsToFloat((int) (canvasDrawScope.b() >> 32));
                        if (touchX < 0.0f) {
                            touchX = 0.0f;
                        }
                        // This clamps x to [0, width]. For example, -5 becomes 0, and 500 on a
                        // 300-wide canvas becomes 300.
                        if (!(touchX > maxX)) {
                            maxX = touchX;
                        }
                        float touchY = Float.intBitsToFloat((int) (touchPosition & 4294967295L));
                        float maxY = Float.intBitsToFloat((int) (canvasDrawScope.b() & 4294967295L));
                        float clampedY = 0.0f;
                        if (!(touchY < 0.0f)) {
                            clampedY = touchY;
                        }
                        // y is clamped to [0, height] the same way before both values reach the
                        // shader.
                        GlassShaderHelper.setPosition(runtimeShader, maxX, !(clampedY > maxY) ? clampedY : maxY);
                        yw shaderBrush = new yw(state.shader);
                        long rectSize = lu0.i0(canvasDrawScope.b());
                        i61 fill = i61.d;
                        k00 canvas = canvasDrawScope.k.c;
                        // The rectangle spans from the origin to rectSize. intBitsToFloat(0) is
                        // 0.0f.
                        canvas.a(Float.intBitsToFloat(0), Float.intBitsToFloat(0), Float.intBitsToFloat((int) (rectSize >> 32)) + Float.intBitsToFloat(0), Float.intBitsToFloat((int) (rectSize & 4294967295L)) + Float.intBitsToFloat(0), canvasDrawScope.a(shaderBrush, fill, 1.0f, null, 12, 1));
                    }
                }
                onDrawBehind.a();
                return unit;
            case 1:
                nr3 event = (nr3) obj;
                event.getClass();
                // The event time must be stored before the refresh starts, because branch 3
                // subtracts lastFrameTime from the tint animation value.
                state.lastFrameTime = event.c;
                ps5.B(state.source, null, null, new LiquidGlassStateEffect$Companion$refreshTints$1(state, null, 0), 3);
                return unit;
            case 2:
                ((nr3) obj).getClass();
                ps5.B(state.source, null, null, new LiquidGlassStateEffect$Companion$refreshTints$1(state, null, 1), 3);
                return unit;
            case 3:
                qm1 layer = (qm1) obj;
                layer.getClass();
                float layerWidth = Float.intBitsToFloat((int) (layer.b() >> 32));
                float layerHeight = Float.intBitsToFloat((int) (layer.b() & 4294967295L));
                float progress = ((Number) state.alphaAnimation.c()).floatValue();
                // The scale target is 1 + k·12/width, so k = 1 on a 120 wide layer gives 1.1. l9.v
                // then combines it with 1.0 by progress. The y target below uses 4 and the height.
                float scaleX = l9.v(1.0f, layer.k() * 12.0f / Float.intBitsToFloat((int) (layer.b() >> 32)) + 1.0f, progress);
                float scaleY = l9.v(1.0f, layer.k() * 4.0f / Float.intBitsToFloat((int) (layer.b() & 4294967295L)) + 1.0f, progress);
                float minDimension = jk4.b(layer.b());
                long offset = sa3.b(((sa3) state.tintAnimation.c()).a, state.lastFrameTime);
                int xBits = (int) (offset >> 32);
                // tanh keeps the translation within ±minDimension, and the 0.05 factor damps it.
                // An offset of 100 with minDimension 100 gives tanh(0.05)·100 ≈ 5.
                layer.Q((float) Math.tanh(Float.intBitsToFloat(xBits) * 0.05f / minDimension) * minDimension);
                int yBits = (int) (offset & 4294967295L);
                layer.x(minDimension * (float) Math.tanh(Float.intBitsToFloat(yBits) * 0.05f / minDimension));
                float stretch = layer.k() * 4.0f / Float.intBitsToFloat((int) (layer.b() & 4294967295L));
                double angle = (float) Math.atan2(Float.intBitsToFloat(yBits), Float.intBitsToFloat(xBits));
                float cos = (float) Math.cos(angle);
                float dx = Float.intBitsToFloat(xBits) * cos;
                long sizeForX = layer.b();
                // Masking with 0x7fffffff clears the float sign bit, so both dimensions compare as
                // absolute values.
                float stretchX = Math.abs(dx / Math.max(Float.intBitsToFloat((int) (sizeForX >> 32 & 0x7fffffffL)), Float.intBitsToFloat((int) (sizeForX & 0x7fffffffL)))) * stretch;
                float aspect = layerWidth / layerHeight;
                // The aspect factor is capped at 1, so a wide layer never stretches x by more than
                // stretchX.
                layer.D(stretchX * (aspect > 1.0f ? 1.0f : aspect) + scaleX);
                float sin = (float) Math.sin(angle);
                float dy = Float.intBitsToFloat(yBits) * sin;
                long sizeForY = layer.b();
                float stretchY = Math.abs(dy / Math.max(Float.intBitsToFloat((int) (sizeForY >> 32 & 0x7fffffffL)), Float.intBitsToFloat((int) (sizeForY & 0x7fffffffL)))) * stretch;
                float inverseAspect = layerHeight / layerWidth;
                layer.U(stretchY * (inverseAspect > 1.0f ? 1.0f : inverseAspect) + scaleY);
                return unit;
            default:
                qm1 scaleLayer = (qm1) obj;
                int flags = LiquidGlassIconButton.flags;
                scaleLayer.getClass();
                float floatValue2 = ((Number) state.alphaAnimation.c()).floatValue();
                // The fallback mode scales both axes by one value whose target is 1 + k·3/height.
                float v = l9.v(1.0f, (scaleLayer.k() * 3.0f) / Float.intBitsToFloat((int) (scaleLayer.b() & 4294967295L)) + 1.0f, floatValue2);
                scaleLayer.D(v);
                scaleLayer.U(v);
                return unit;
        }
    }
}
